package com.brasanix.vagent;

/**
 * How the ticks of the {@link Scheduler} relate to time.
 */
public enum ETickMode
{
	/** Each step is one tick, whatever the time it takes. */
	VIRTUAL_TIME;
}
