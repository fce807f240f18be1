package com.brasanix.vagent.render.gui.actions;

/**
 * Initialisation run before the scheduler starts; a subclass does the work
 * after calling this run, and reports a failure through setError.
 */
public class InitSequence implements Runnable
{
	/** Error of the last run, null when it did not fail. */
	private String cSError = null;

	/**
	 * Constructor.
	 */
	protected InitSequence()
	{
	}

	/**
	 * Starts a run: clears the error of the previous one.
	 */
	public void run()
	{
		cSError = null;
	}

	/**
	 * Reports the failure of the run.
	 * @param pSError error message
	 */
	protected void setError(String pSError)
	{
		cSError = pSError;
	}

	/**
	 * Tells whether the last run failed.
	 * @return true if it failed
	 */
	public boolean hasFailed()
	{
		return cSError != null;
	}

	/**
	 * Returns the error of the last run.
	 * @return the error message, or null
	 */
	public String getErrorMessage()
	{
		return cSError;
	}
}
