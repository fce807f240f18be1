package com.brasanix.ellidiss.entity.thread.dispatchProtocol;

import com.brasanix.ellidiss.PluginInstance;
import com.brasanix.ellidiss.VirtualMachine;
import com.brasanix.ellidiss.entity.thread.SimpleThread;
import com.brasanix.vagent.ExecUnit;
import com.brasanix.vagent.IInternalData;
import com.brasanix.vagent.Scheduler;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;

import java.util.EventObject;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Dispatch protocol of a thread which is dispatched when its period is over
 * or when an event has been received from a port.
 * 
 */
public class Timed extends PluginInstance //
		implements IDispatchProtocol //
		, IInternalData //
{

	/* ************************************************************************
	 * 
	 * 
	 * DIVERSE
	 * 
	 * 
	 * ************************************************************************/

	/**
	 * Date of last dispatch relative to the start of the simulation (used to
	 * call the dispatch at the thread period).
	 * <p>
	 * Should be modified by {@link #dispatch()} to store the date of the last
	 * dispatching.
	 */
	protected long clLastDispatchTick = 0;
	/** TRUE if an event has been received from a port. */
	protected boolean cbEventPort = false;

	/**
	 * Constructor.
	 * 
	 * @param poDescriptor The {@link IPluginDescriptor}.
	 */
	public Timed(IPluginDescriptor poDescriptor)
	{
		super(poDescriptor);
	}

	public void setThread(SimpleThread poThread)
	{
		coThread = poThread;
	}

	public boolean dispatch()
	{
		/* ********************************************************************
		 * 
		 * High priority for receiving events
		 * 
		 * ********************************************************************/
		if (cbEventPort)
		{
			// An event dispatch also restarts the period timer. With period 10, last dispatch at 0
			// and an event at tick 7, the next periodic dispatch is at 17.
			clLastDispatchTick = Scheduler.getScheduler().getCurrentTick();
			// The flag is not cleared here but in the exec unit after stateMachine(). Until then
			// every dispatch call returns true.
			return true;

		}
		/* ********************************************************************
		 * 
		 * Schedule only if the thread period is over
		 * 
		 * ********************************************************************/
		else if (Scheduler.getScheduler().getCurrentTick() - clLastDispatchTick >= coThread.getPeriod())
		{

			/* ******************************************************************
			 * 
			 * Save date of last dispatch
			 * 
			 * ******************************************************************/
			clLastDispatchTick = Scheduler.getScheduler().getCurrentTick();
			return true;
		}
		// Returns false until a full period has passed since the last dispatch. With the initial
		// tick of 0, the first periodic dispatch is at tick equal to the period.
		return false;

	}

	public void onEventFromPort(EventObject poEvent)
	{
		// Any event sets the flag without checking its source. Several events before the next run
		// collapse into one dispatch.
		cbEventPort = true;
	}

	@Override
	public void processErrors()
	{

		// A deadline of -1 disables the check. A duration equal to the deadline passes.
		if (coThread.getDeadline() != -1 && coThread.getRealDuration() > coThread.getDeadline())
		{
			coThread.addError("Thread_DEADLINE_ERROR", "");
		}

	}

	/* ************************************************************************
	 * 
	 * 
	 * EXEC UNIT
	 * 
	 * 
	 * ************************************************************************/

	private ExecUnit coExecUnit = new ExecUnit()
		{

			public void run()
			{
				try
				{
					if (VirtualMachine.getInstance().getDisplayExecUnit())
					{
						StringBuffer lSStatus = new StringBuffer("   Thread (TIMED) :");
						lSStatus.append(coThread.getName()).append(" ") //
						.append(coThread.getState()).append(" ") //
						.append("Priority:").append(coThread.getPriority()).append(" ") //
						.append("Period:").append(coThread.getPeriod()).append(" ") //
						.append("Deadline:").append(coThread.getDeadline()).append(" ") //
						.append("CET:").append(coThread.getCurrentCode() == null ? "no code" : coThread.getCurrentCode().getWCET()).append(" ") //
						.append("Duration:").append(coThread.getRealDuration());

						System.out.println(lSStatus.toString());
					}
					coThread.stateMachine();

					// Cleared only after stateMachine() returns normally. If it throws, the flag
					// stays set and the next dispatch still sees an event.
					cbEventPort = false;

				} catch (Exception e)
				{
					Logger.getLogger("ellidiss").log(Level.SEVERE, "ExeUnit error : " + coThread.getName(), e);
				}
			}
		};

	public ExecUnit getExecUnit()
	{
		return coExecUnit;
	}

	public SimpleThread coThread = null;

	public Timed clone()
	{
		return null;
	}

	@Override
	public void start()
	{
		coExecUnit.setSuspended(false);
	}

	@Override
	public void stop()
	{
		coExecUnit.setSuspended(true);
	}
}
