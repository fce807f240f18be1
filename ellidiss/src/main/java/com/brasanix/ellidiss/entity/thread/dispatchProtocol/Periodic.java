/*
 * Dispatches a simulated thread purely on time, and port events are ignored. start sets the first
 * dispatch tick from the thread's offset. Each dispatch call compares that tick to the scheduler's
 * current tick and moves it on by the period, with optional jitter that delays a due dispatch once
 * per cycle. The exec unit steps the thread's state machine, and processErrors records period and
 * deadline overruns. setThread must precede start, dispatch and the exec unit, which all read
 * coThread.
 */
package com.brasanix.ellidiss.entity.thread.dispatchProtocol;

import com.brasanix.ellidiss.PluginInstance;
import com.brasanix.ellidiss.VirtualMachine;
import com.brasanix.ellidiss.entity.thread.SimpleThread;
import com.brasanix.ellidiss.simulator.SimulatorControl;
import com.brasanix.vagent.ExecUnit;
import com.brasanix.vagent.IInternalData;
import com.brasanix.vagent.Scheduler;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;

import java.util.EventObject;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Scheduling protocol for periodic Threads
 * 
 */	
public class Periodic extends PluginInstance implements IDispatchProtocol, IInternalData {
	
	public SimpleThread coThread = null;
	
	/**
	 * Read only by dispatch, and reset from the dispatch offset by start.
	 */
	protected long clNextDispatchTick = 0;
	
	public Periodic(IPluginDescriptor poDescriptor) {
		super(poDescriptor);
	}
	
	public void setThread(SimpleThread poThread) {
		coThread = poThread;
	}
	
	public boolean dispatch() {
		int liPeriod = coThread.getPeriod();
		boolean lbDispatch = false;
		
		// Period -1 never dispatches and period 0 dispatches on every check; neither case moves
		// clNextDispatchTick.
		if (liPeriod == -1)
			return false;
	    else if (liPeriod == 0)
	    	return true;
		else {
		    if (clNextDispatchTick <= Scheduler.getScheduler().getCurrentTick()) {
		    	lbDispatch = true;
		    	// dispatch jitter
		    	if (coThread.getDispatchJitterMax()!=0 && coThread.getDispatchJitter() == 0) {
			    	// With offset 0, period 10 and a computed jitter of 4: tick 0 is due, and the
			    	// jitter defers it to 4 with no dispatch. Tick 4 dispatches, moves the next
			    	// tick to 14 and resets the jitter. Tick 14 then computes a new jitter.
			    	coThread.computeDispatchJitter();
		    		clNextDispatchTick += coThread.getDispatchJitter();
		    		lbDispatch = false;
		    	}
		    	else {
		    		clNextDispatchTick += liPeriod;
		    		// reset the dispatch jitter
		    		coThread.setDispatchJitter(0);
		    	}
		    }
			return lbDispatch;
		}
	}
	
	public void onEventFromPort(EventObject poEvent) {
	}

	private ExecUnit coExecUnit = new ExecUnit() {
		@Override
    	public void run() {
	        try {
	    		if (VirtualMachine.getInstance().getDisplayExecUnit()) {
		    		StringBuffer lSStatus = new StringBuffer("   Thread (PERIODIC) :");
		    		lSStatus.append(coThread.getId()).append(" ").append(coThread.getState())
		    			.append(" Priority:").append(coThread.getPriority())
		    			.append(" Period:").append(coThread.getPeriod()) 
		    			.append(" Deadline:").append(coThread.getDeadline())
		    			.append(" CET:").append(coThread.getCurrentCode() == null ? "no code" : coThread.getCurrentCode().getWCET())
		    			.append(" Duration:").append(coThread.getRealDuration());
		    		System.out.println(lSStatus.toString());
	    		}
	    		
	
	            coThread.stateMachine();
	        }
	        catch (Exception e) {
	            Logger.getLogger("ellidiss").log(Level.SEVERE, "ExeUnit error : " + coThread.getName(), e);
	        } 
		}
	};
	
	public ExecUnit getExecUnit() {
		return coExecUnit;
	}

	@Override
	public Periodic clone() {
		return null;
	}

	@Override
	public void start() {
		// Runs on each start, so a restart resets the schedule to the offset. On a snapshot
		// restore, the offset is added to the restored tick.
		clNextDispatchTick = coThread.getDispatchOffset();
		
		// if dispatch from a snapshot, we must correct the current tick
		if (SimulatorControl.getInstance().getSavedCurrentTick())
    		clNextDispatchTick += Scheduler.getScheduler().getCurrentTick();
		
		coExecUnit.setSuspended(false);
	}

	@Override
	public void stop() {
		coExecUnit.setSuspended(true);
	}

	@Override
	public void processErrors() {
	    // at the end of the thread, we verify if the period and the maximum deadline are respected
        if (coThread.getPeriod() != -1 && coThread.getPeriod()!=0 && coThread.getRealDuration() > coThread.getPeriod()) 
            coThread.addError("Thread_PERIOD_ERROR", "");

        if (coThread.getDeadline() != -1 && coThread.getRealDuration() > coThread.getDeadline()) 
            coThread.addError("Thread_DEADLINE_ERROR", "");
	}
	
}
