/*
 * Runs a simulated thread only when a port event has arrived. onEventFromPort raises a flag,
 * dispatch reports that flag, and the exec unit clears it after each step of the thread's state
 * machine. setThread must come before the exec unit runs or processErrors is called, because both
 * read coThread. start and stop only toggle the exec unit's suspension. After a run, processErrors
 * checks the thread against its deadline.
 */
package com.brasanix.ellidiss.entity.thread.dispatchProtocol;

import com.brasanix.ellidiss.PluginInstance;
import com.brasanix.ellidiss.VirtualMachine;
import com.brasanix.ellidiss.entity.thread.SimpleThread;
import com.brasanix.vagent.ExecUnit;
import com.brasanix.vagent.IInternalData;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;

import java.util.EventObject;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Scheduling protocol for aperiodic Threads
 * 
 */	
public class Aperiodic extends PluginInstance implements IDispatchProtocol, IInternalData {
	protected int ciLastDispatchTick = 0;
	/**
	 * Set by any port event and cleared only after a state-machine step returns, so several events
	 * arriving before one step count as a single dispatch.
	 */
	protected boolean cbEventPort = false;
	
	public SimpleThread coThread = null;
	
	public Aperiodic(IPluginDescriptor poDescriptor) {
		super(poDescriptor);
	}
	
	public void setThread(SimpleThread poThread) {
		coThread = poThread;
	}
	
	public boolean dispatch() {
		return cbEventPort;
	}
	
	public void onEventFromPort(EventObject poEvent) {
		cbEventPort = true;
	}

	private ExecUnit coExecUnit = new ExecUnit() {
		@Override
    	public void run() {
	        try {
	    		if (VirtualMachine.getInstance().getDisplayExecUnit()) {
		    		StringBuffer lSStatus = new StringBuffer("   Thread (APERIODIC) :");
		    		lSStatus.append(coThread.getName()).append(" ").append(coThread.getState())
		    			.append(" Priority:").append(coThread.getPriority())
		    			.append(" Period:").append(coThread.getPeriod()) 
		    			.append(" Deadline:").append(coThread.getDeadline())
		    			.append(" CET:").append(coThread.getCurrentCode() == null ? "no code" : coThread.getCurrentCode().getWCET())
		    			.append(" Duration:").append(coThread.getRealDuration());
		    		System.out.println(lSStatus.toString());
	    		}
	    		
	            coThread.stateMachine();
	            
	            // If stateMachine throws, this line is skipped and the flag stays set, so the next
	            // dispatch check still returns true.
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
	public Aperiodic clone() {
		return null;
	}

	@Override
	public void start() {
		coExecUnit.setSuspended(false);
	}

	@Override
	public void stop() {
		coExecUnit.setSuspended(true);
	}

	/**
	 * A deadline of -1 means none is set; otherwise a real duration above it, for example 12
	 * against a deadline of 10, records Thread_DEADLINE_ERROR.
	 */
	@Override
	public void processErrors() {
	    // at the end of the thread, we verify if the maximum deadline are respected
        if (coThread.getDeadline() != -1 && coThread.getRealDuration() > coThread.getDeadline()) 
            coThread.addError("Thread_DEADLINE_ERROR", "");
	}
}
