package com.brasanix.vagent;

/**
 * Scheduler listener that does nothing, to override as needed.
 */
public abstract class SchedulerAdapter implements ISchedulerListener
{
	/* 
	 * @see com.brasanix.vagent.ISchedulerListener#stepBegun(com.brasanix.vagent.SchedulerEvent)
	 */
	public void stepBegun(SchedulerEvent poEvent)
	{
	}

	/* 
	 * @see com.brasanix.vagent.ISchedulerListener#stepEnded(com.brasanix.vagent.SchedulerEvent)
	 */
	public void stepEnded(SchedulerEvent poEvent)
	{
	}
}
