package com.brasanix.vagent;

/**
 * Unit of execution run once at each step of the {@link Scheduler}.
 * <p>
 * A unit registers itself with the scheduler when created and starts
 * suspended. At each step the units that are not suspended run, those of a
 * higher group first, in order of creation within a group. The units are
 * dropped when the scheduler stops.
 */
public abstract class ExecUnit implements Runnable
{
	/** Group of the unit; higher groups run first. */
	private volatile int ciGroup = 0;

	/** A suspended unit does not run. */
	private volatile boolean cbSuspended = true;

	/**
	 * Constructor: registers the unit with the scheduler, suspended.
	 */
	protected ExecUnit()
	{
		Scheduler.getScheduler().register(this);
	}

	/**
	 * Work of the unit for one step.
	 */
	public abstract void run();

	/**
	 * Returns the group of the unit.
	 * @return the group
	 */
	public int getGroup()
	{
		return ciGroup;
	}

	/**
	 * Sets the group of the unit; higher groups run first.
	 * @param piGroup the group
	 */
	public void setGroup(int piGroup)
	{
		ciGroup = piGroup;
	}

	/**
	 * Tells whether the unit is suspended.
	 * @return true when the unit does not run
	 */
	public boolean isSuspended()
	{
		return cbSuspended;
	}

	/**
	 * Suspends or resumes the unit.
	 * @param pbSuspended true to keep the unit from running
	 */
	public void setSuspended(boolean pbSuspended)
	{
		cbSuspended = pbSuspended;
	}
}
