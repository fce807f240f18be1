/*
 * Dispatches a simulated thread when a port event has been flagged or when its timed schedule
 * falls due. onEventFromPort sets the flag, and the exec unit clears it after each state-machine
 * step. start seeds the next dispatch tick from the thread's dispatch offset before unsuspending
 * the exec unit. dispatch advances that tick by period and jitter, and processErrors checks the
 * finished run against both period and deadline.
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
 * Scheduling protocol for hybrid Threads
 * 
 */	
public class Hybrid_old extends PluginInstance implements IDispatchProtocol, IInternalData {
	protected int ciLastDispatchTick = 0;
	protected boolean cbEventPort = false;
	/**
	 * Next tick at which a timed dispatch may fire. It is compared to the scheduler's current tick
	 * with <=, so a check made after the exact tick has passed still dispatches.
	 */
	protected long clNextDispatchTick = 0;
	
	public SimpleThread coThread = null;
	
	public Hybrid_old(IPluginDescriptor poDescriptor) {
		super(poDescriptor);
	}
	
	public void setThread(SimpleThread poThread) {
		coThread = poThread;
	}
	
	public boolean dispatch() {
		// A pending port event dispatches at once without advancing the timed schedule.
		if (cbEventPort) {
			return true;
		}
		
		int liPeriod = coThread.getPeriod();
		
		if (liPeriod == -1)
			return false;
		else if (liPeriod == 0)
			return true;
	    
		boolean lbDispatch = false;
		
	    if (clNextDispatchTick <= Scheduler.getScheduler().getCurrentTick()) {
	    	lbDispatch = true;
	    	// dispatch jitter
			if (coThread.getDispatchJitterMax()!=0 && coThread.getDispatchJitter() == 0) {
				// Jitter is computed once per cycle. A due tick with no jitter yet is deferred by
				// it. The following due check dispatches, adds the period to the deferred tick and
				// zeroes the jitter, so the next cycle computes a new jitter.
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
	
	public void onEventFromPort(EventObject poEvent) {
		cbEventPort = true;
	}

	private ExecUnit coExecUnit = new ExecUnit() {
		@Override
    	public void run() {
	        try {
	    		if (VirtualMachine.getInstance().getDisplayExecUnit()) {
		    		StringBuffer lSStatus = new StringBuffer("   Thread (HYBRID) :");
		    		lSStatus.append(coThread.getName()).append(" ").append(coThread.getState())
		    			.append(" Priority:").append(coThread.getPriority())
		    			.append(" Period:").append(coThread.getPeriod()) 
		    			.append(" Deadline:").append(coThread.getDeadline())
		    			.append(" CET:").append(coThread.getCurrentCode() == null ? "no code" : coThread.getCurrentCode().getWCET())
		    			.append(" Duration:").append(coThread.getRealDuration());
		    		System.out.println(lSStatus.toString());
	    		}
	    		
	            coThread.stateMachine();
	            
	        	// Skipped when stateMachine throws, which leaves the event pending for the next
	        	// dispatch check.
	        	cbEventPort = false;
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
	public Hybrid_old clone() {
		return null;
	}

	@Override
	public void start() {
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

	/**
	 * Periods of -1 and 0 skip the period check. With period 20, deadline 22 and a real duration
	 * of 25, both errors are recorded.
	 */
	@Override
	public void processErrors() {
	    // at the end of the thread, we verify if the period and the maximum deadline are respected
        if (coThread.getPeriod() != -1 && coThread.getPeriod()!=0 && coThread.getRealDuration() > coThread.getPeriod()) 
            coThread.addError("Thread_PERIOD_ERROR", "");

        if (coThread.getDeadline() != -1 && coThread.getRealDuration() > coThread.getDeadline()) 
            coThread.addError("Thread_DEADLINE_ERROR", "");
	}
}
