package com.brasanix.vagent.render.gui.actions;

import com.brasanix.vagent.ERunningMode;
import com.brasanix.vagent.Scheduler;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Starts the scheduler after its initialisation, or pauses and resumes it.
 */
public class PlayPauseAction extends AbstractAction
{
	/** Initialisation run before a start, or null. */
	private InitSequence coInitSequence = null;

	/**
	 * Sets the initialisation run before a start.
	 * @param poInit the initialisation
	 */
	public void setInitSequence(InitSequence poInit)
	{
		coInitSequence = poInit;
	}

	/**
	 * When stopped, runs the initialisation on the calling thread and, if it
	 * did not fail, starts the scheduler; when running, pauses it; when
	 * paused, resumes it.
	 * @param poEvent the event, may be null
	 */
	public void actionPerformed(ActionEvent poEvent)
	{
		final Scheduler loScheduler = Scheduler.getScheduler();
		switch (loScheduler.getRunningStatus())
		{
			case STOPPED:
				if (coInitSequence != null)
				{
					coInitSequence.run();
					if (coInitSequence.hasFailed())
					{
						return;
					}
				}
				loScheduler.setRunningMode(ERunningMode.RUN);
				break;
			case RUNNING:
				loScheduler.setRunningMode(ERunningMode.PAUSE);
				break;
			case PAUSING:
				loScheduler.setRunningMode(ERunningMode.RUN);
				break;
		}
	}
}
