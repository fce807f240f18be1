package com.brasanix.vagent;

/**
 * Running mode requested from the {@link Scheduler}.
 * @see Scheduler#setRunningMode(ERunningMode)
 */
public enum ERunningMode
{
	/** Run the steps one after the other. */
	RUN,

	/** Pause after the current step. */
	PAUSE,

	/** Stop after the current step and drop the execution units. */
	STOP;
}
