package com.brasanix.vagent;

import java.util.EventListener;

/**
 * Listener of the steps of the {@link Scheduler}, called on the scheduler thread.
 * @see Scheduler#addControlerListener(ISchedulerListener)
 */
public interface ISchedulerListener extends EventListener
{
	/**
	 * Called before the execution units of a step run.
	 * @param poEvent event of the step
	 */
	void stepBegun(SchedulerEvent poEvent);

	/**
	 * Called after the execution units of a step have run; the next step
	 * waits for its return.
	 * @param poEvent event of the step
	 */
	void stepEnded(SchedulerEvent poEvent);
}
