package com.brasanix.vagent.render.gui.actions;

import com.brasanix.vagent.ERunningMode;
import com.brasanix.vagent.Scheduler;

import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * The actions of the engine, by name: "simulation_play_pause" and "simulation_stop".
 */
public final class Actions
{
	/** The actions, by name. */
	private static final Map<String, Action> coActions = new HashMap<String, Action>();

	static
	{
		coActions.put("simulation_play_pause", new PlayPauseAction()); //$NON-NLS-1$
		coActions.put("simulation_stop", new AbstractAction() //$NON-NLS-1$
		{
			public void actionPerformed(ActionEvent poEvent)
			{
				Scheduler.getScheduler().setRunningMode(ERunningMode.STOP);
			}
		});
	}

	/**
	 * Private constructor: static methods only.
	 */
	private Actions()
	{
	}

	/**
	 * Returns an action by name.
	 * @param pSName name of the action
	 * @return the action, or null for an unknown name
	 */
	public static Action getAction(String pSName)
	{
		return coActions.get(pSName);
	}
}
