package com.brasanix.vagent;

import java.util.EventObject;

/**
 * Event sent to the scheduler listeners at the beginning and the end of a step.
 */
public class SchedulerEvent extends EventObject
{
	/** Tick of the step. */
	private final long clTick;

	/**
	 * Constructor.
	 * @param poSource scheduler running the step
	 * @param plTick tick of the step
	 */
	public SchedulerEvent(Scheduler poSource, long plTick)
	{
		super(poSource);
		clTick = plTick;
	}

	/**
	 * Returns the tick of the step.
	 * @return the tick
	 */
	public long getTick()
	{
		return clTick;
	}
}
