/*
 * Sporadic dispatch for a simulated thread: port events are queued, and each dispatch call
 * consumes at most one of them once the thread's period has elapsed since the previous dispatch.
 * For an LSER subprogram call, the processor is handed either to this thread or to the calling
 * thread, depending on their priorities. setThread must be called before dispatch, processErrors
 * or the exec unit run, because all of them read coThread. The exec unit optionally prints a
 * status line and then drives the thread's state machine. start and stop suspend or resume that
 * unit.
 */
package com.brasanix.ellidiss.entity.thread.dispatchProtocol;

import com.brasanix.ellidiss.PluginInstance;
import com.brasanix.ellidiss.VirtualMachine;
import com.brasanix.ellidiss.entity.code.ICode;
import com.brasanix.ellidiss.entity.port.eventPort.eventPortIn.EventPortIn;
import com.brasanix.ellidiss.entity.port.eventPort.eventPortIn.ProvideSubProgram;
import com.brasanix.ellidiss.entity.thread.EThreadState;
import com.brasanix.ellidiss.entity.thread.SimpleThread;
import com.brasanix.vagent.ExecUnit;
import com.brasanix.vagent.IInternalData;
import com.brasanix.vagent.Scheduler;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;

import java.util.EventObject;
import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Class which implements a thread with a sporadic behavior which accepts to be
 * dispatched by remote subprograms calls.
 * 
 */
public class Sporadic extends PluginInstance //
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
	protected long clLastDispatchTick = -1;

	/**
	 * Constructor.
	 * 
	 * @param poDescriptor The {@link IPluginDescriptor}.
	 */
	public Sporadic(IPluginDescriptor poDescriptor)
	{
		super(poDescriptor);
	}

	@Override
    public void setThread(SimpleThread poThread)
	{
		coThread = poThread;
	}

	@Override
    public boolean dispatch()
	{

		/* ********************************************************************
		 * 
		 * First, schedule only if there is events incoming
		 * 
		 * ********************************************************************/
		if (coEventsFromPort.size() != 0)
		{

			// The head event is only peeked here and stays queued if the period check below fails.
			// A last tick of -1 lets the first event dispatch at once; with period 10, last
			// dispatch 5 and current tick 12, the difference is 7 < 10, so the event waits until
			// tick 15.
			EventObject loEvent = coEventsFromPort.getFirst();

			/* ****************************************************************
			 * 
			 * Schedule only if the thread period is over
			 * 
			 * ****************************************************************/
			if (clLastDispatchTick == -1 || Scheduler.getScheduler().getCurrentTick() - clLastDispatchTick >= coThread.getPeriod())
			{

				// Only events raised by a ProvideSubProgram with a non-null source take part in
				// the caller handoff. Any other event still counts as a dispatch and is consumed
				// below.
				if (loEvent.getSource() != null && loEvent.getSource() instanceof ProvideSubProgram && ((ProvideSubProgram) loEvent.getSource()).getSource() != null)
				{
					/* ************************************************************
					 * 
					 * Get source subprogram
					 * 
					 * ************************************************************/
					ProvideSubProgram loProvideSubProgram = (ProvideSubProgram) loEvent.getSource();
					/* ************************************************************
					 * 
					 * Get source threads
					 * 
					 * ************************************************************/
					SimpleThread loThreadSource = (SimpleThread) loProvideSubProgram.getSource().getParent();
					/* ************************************************************
					 * 
					 * Executes action if LSER
					 * 
					 * ************************************************************/
					if (loThreadSource != null && ("LSER").equals(loProvideSubProgram.getSubprogramCallProtocol()))
					{
						coThread.computeExecutionTime();

						// If the caller's priority value is strictly greater, the caller is set
						// ready and this thread runs its next instruction immediately. Otherwise,
						// including equal priorities, this thread waits ready and the caller runs.
						if (loThreadSource.getPriority() > coThread.getPriority())
						{
							loThreadSource.setState(EThreadState.THREAD_STATE_READY);
							coThread.setState(EThreadState.THREAD_STATE_RUNNING);
							coThread.executeInstruction();
						}
						else
						{
							coThread.setState(EThreadState.THREAD_STATE_READY);
							loThreadSource.setState(EThreadState.THREAD_STATE_RUNNING);
							// The caller becomes the process's thread to execute only when no
							// thread has been chosen yet, so an existing choice is kept.
							if (loThreadSource.getProcess().getThreadToBeExecuted() == null)
								loThreadSource.getProcess().setThreadToBeExecuted(loThreadSource);
						}
						// Each thread fires its change and then stores its current state as
						// previous, so a later fire compares against the state just set.
						coThread.fireChangeState();
						coThread.setPreviousState(coThread.getState());

						loThreadSource.fireChangeState();
						loThreadSource.setPreviousState(loThreadSource.getState());

					}

				}
				/* ************************************************************
				 * 
				 * Save date of last dispatch
				 * 
				 * ************************************************************/
				clLastDispatchTick = Scheduler.getScheduler().getCurrentTick();
				// Exactly one event is removed per successful dispatch, so a backlog drains one
				// event per elapsed period.
				coEventsFromPort.removeFirst();
				return true;
			}
		}
		// Returned when the queue is empty or the period since the last dispatch has not yet
		// elapsed.
		return false;
	}

	@Override
	public void processErrors()
	{
		/* ******************************************************************
		 * 
		 * Manage Deadline errors
		 * 
		 * ******************************************************************/
		if (coThread.getDeadline() != -1 && coThread.getRealDuration() > coThread.getDeadline())
		{
			// A deadline of -1 disables the check; with deadline 20, a real duration of 21 records
			// this error.
			coThread.addError("Thread_DEADLINE_ERROR", "");
		}
	}

	@Override
    public void onEventFromPort(EventObject poEvent)
	{
		// Events from other sources are ignored, and accepted ones are appended in arrival order.
		if (poEvent.getSource() instanceof EventPortIn)
		{
			coEventsFromPort.add(poEvent);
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
					// The status line depends on the virtual machine display flag, but the state
					// machine below runs either way.
					if (VirtualMachine.getInstance().getDisplayExecUnit())
					{
						ICode loCode = coThread.getCurrentCode();
						StringBuffer lSStatus = new StringBuffer("   Thread (SPORADIC) :");
						lSStatus.append(coThread.getId()).append(" ") //
						.append(coThread.getState()).append(" ") //
						.append("Priority:").append(coThread.getPriority()).append(" ") //
						.append("Period:").append(coThread.getPeriod()).append(" ") //
						.append("Deadline:").append(coThread.getDeadline()).append(" ") //
						.append("CET:").append(loCode == null ? "no code" : loCode.getWCET()).append(" ") //
						.append("Duration:").append(coThread.getRealDuration());

						System.out.println(lSStatus.toString());
					}
					coThread.stateMachine();

				} catch (Exception e)
				{
					// Any exception is logged with the thread name and not rethrown, so a failing
					// step does not escape run.
					Logger.getLogger("ellidiss").log(Level.SEVERE, "ExeUnit error : " + coThread.getName(), e);
				}
			}
		};

	public ExecUnit getExecUnit()
	{
		return coExecUnit;
	}

	/**
	 * FIFO shared between onEventFromPort, which appends, and dispatch, which reads and removes
	 * the head.
	 */
	public LinkedList<EventObject> coEventsFromPort = new LinkedList<EventObject>();

	public SimpleThread coThread = null;

	public Sporadic clone()
	{
		return null;
	}

	@Override
	public void start()
	{
		// start and stop only toggle the suspension of the unit getExecUnit hands out. Queued events
		// and the last dispatch tick are kept.
		getExecUnit().setSuspended(false);
	}

	@Override
	public void stop()
	{
		// Suspension leaves queued events and the last dispatch tick untouched.
		getExecUnit().setSuspended(true);
	}
}
