/*
 * Fallback exec unit bound to one thread; running it only prints the thread's name with a note
 * that its scheduling protocol is unknown.
 */
package com.brasanix.ellidiss.entity.thread.dispatchProtocol;

import com.brasanix.ellidiss.entity.thread.SimpleThread;
import com.brasanix.vagent.ExecUnit;

/**
 * Scheduling protocol for Threads
 * 
 */	
public class DispatchProtocol extends ExecUnit {
	protected SimpleThread coThread = null;

	public DispatchProtocol(SimpleThread poThread) {
		coThread = poThread;
	}
	
    public void run() {
    	System.out.println("Unknowed scheduling protocol : " + coThread.getName());
    }
}
