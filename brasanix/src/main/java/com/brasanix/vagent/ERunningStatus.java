package com.brasanix.vagent;

/**
 * Status reached by the {@link Scheduler} thread, at a step boundary.
 * @see Scheduler#getRunningStatus()
 */
public enum ERunningStatus
{
	/** Steps are running. */
	RUNNING,

	/** Paused between two steps. */
	PAUSING,

	/** Stopped: no step runs and no execution unit is registered from before the stop. */
	STOPPED;
}
