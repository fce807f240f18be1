/*
 * Dispatches a simulated thread either through the inherited Sporadic check or on a timed schedule
 * built from the thread's period, dispatch offset and dispatch jitter. start seeds the next
 * dispatch tick from the offset before delegating to the inherited start, and each due call to
 * dispatch then moves that tick forward. getExecUnit returns the exec unit declared here, which
 * steps the thread's state machine and prints its status when display is on.
 */
package com.brasanix.ellidiss.entity.thread.dispatchProtocol;

import com.brasanix.ellidiss.VirtualMachine;
import com.brasanix.ellidiss.entity.code.ICode;
import com.brasanix.ellidiss.simulator.SimulatorControl;
import com.brasanix.vagent.ExecUnit;
import com.brasanix.vagent.Scheduler;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Scheduling protocol for hybrid Threads
 * 
 */	
public class Hybrid extends Sporadic {
	/**
	 * Tick at or after which the next timed dispatch falls. Set from the dispatch offset in start.
	 */
	protected long clNextDispatchTick = 0;

	public Hybrid(IPluginDescriptor poDescriptor) {
		super(poDescriptor);
	}
	
	private ExecUnit coExecUnit = new ExecUnit() {
		@Override
    	public void run() {
	        try {
	    		if (VirtualMachine.getInstance().getDisplayExecUnit()) {
		    		ICode loCode = coThread.getCurrentCode();
		    		StringBuffer lSStatus = new StringBuffer("   Thread (SPORADIC) :");
		    		lSStatus.append(coThread.getId()).append(" ").append(coThread.getState())
		    			.append(" Priority:").append(coThread.getPriority())
		    			.append(" Period:").append(coThread.getPeriod()) 
		    			.append(" Deadline:").append(coThread.getDeadline())
		    			.append(" CET:").append(loCode == null ? "no code" : loCode.getWCET())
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
	public void start() {
		// The offset counts from tick 0. When resuming from a saved snapshot, it is shifted by the
		// restored tick, so offset 5 at tick 100 gives 105.
		clNextDispatchTick = coThread.getDispatchOffset();

		// if dispatch from a snapshot, we must correct the current tick
		if (SimulatorControl.getInstance().getSavedCurrentTick())
			clNextDispatchTick += Scheduler.getScheduler().getCurrentTick();

		super.start();
	}
	
	public boolean dispatch() {
		// An inherited dispatch wins outright and leaves clNextDispatchTick untouched.
		if (super.dispatch()) {
			return true;
		}
		
		int liPeriod = coThread.getPeriod();
		
		// Period -1 disables timed dispatch, and period 0 dispatches on every check.
		if (liPeriod == -1)
			return false;
		else if (liPeriod == 0)
			return true;
	    
		boolean lbDispatch = false;

	    if (clNextDispatchTick <= Scheduler.getScheduler().getCurrentTick()) {
	    	lbDispatch = true;
	    	// dispatch jitter
			if (coThread.getDispatchJitterMax()!=0 && coThread.getDispatchJitter() == 0) {
				// A due tick with jitter enabled but not yet computed is deferred by a fresh
				// jitter, with no dispatch. The next due check dispatches, adds the period and
				// zeroes the jitter. For example, with offset 5, period 10 and jitter 3, tick 5
				// moves to 8, and tick 8 dispatches and sets the next tick to 18.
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
