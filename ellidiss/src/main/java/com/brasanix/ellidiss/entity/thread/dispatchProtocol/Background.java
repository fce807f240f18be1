package com.brasanix.ellidiss.entity.thread.dispatchProtocol;

import com.brasanix.ellidiss.PluginInstance;
import com.brasanix.ellidiss.VirtualMachine;
import com.brasanix.ellidiss.entity.IEntity;
import com.brasanix.ellidiss.entity.code.CodeEvent;
import com.brasanix.ellidiss.entity.code.ICodeEventListener;
import com.brasanix.ellidiss.entity.process.Process;
import com.brasanix.ellidiss.entity.thread.EThreadState;
import com.brasanix.ellidiss.entity.thread.IQuantumListener;
import com.brasanix.ellidiss.entity.thread.QuantumEvent;
import com.brasanix.ellidiss.entity.thread.SimpleThread;
import com.brasanix.vagent.ExecUnit;
import com.brasanix.vagent.IInternalData;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EventObject;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Scheduling protocol for background Threads
 * 
 */	
public class Background extends PluginInstance implements IDispatchProtocol, IInternalData, IQuantumListener, ICodeEventListener {

	public SimpleThread coThread = null;

	public Background(IPluginDescriptor poDescriptor) {
		super(poDescriptor);
	}
	
	/**
	 * The thread listens to exactly one trigger: quantum events when a quantum is set, otherwise
	 * code events. Integer.MIN_VALUE marks an unset quantum. The code listener is bound to the
	 * code current at this call.
	 */
	public void setThread(SimpleThread poThread) {
		coThread = poThread;

    	// we register with the thread to receive Quantum Event
    	if (coThread.getQuantum() != Integer.MIN_VALUE)
    		coThread.addQuantumListener(this);
    	else
    		// we register with the current code to receive Code Event
    		coThread.getCurrentCode().addCodeEventListener(this);
	}
	
	public void onEventFromPort(EventObject poEvent) {
	}

	private ExecUnit coExecUnit = new ExecUnit() {
		@Override
    	public void run() {
	        try {
	    		if (VirtualMachine.getInstance().getDisplayExecUnit()) {
		    		StringBuffer lSStatus = new StringBuffer("   Thread (BACKGROUND) :");
		    		lSStatus.append(coThread.getName()).append(" ").append(coThread.getState())
		    			.append(" ").append(coThread.getQuantumDuration());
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
	public Background clone() {
		return null;
	}

	@Override
	public void start() {
		// get priority
		IEntity loParent = coThread.getParent();
		// Lifts the thread one step above the highest priority among all threads of its process,
		// itself included. For example, siblings at 3 and 7 give 8. The maximum starts at 0, so
		// all-negative priorities give 1.
		if (loParent instanceof Process) {
			double loMaxPriority = 0;
			for(IEntity loComponent : ((Process)loParent).getEntityChildren()) {
				if (loComponent instanceof SimpleThread) {
					loMaxPriority = Math.max(loMaxPriority, ((SimpleThread)loComponent).getPriority());
				}
			}
			coThread.setPriority(loMaxPriority + 1);
		}
		
		coExecUnit.setSuspended(false);
	}

	@Override
	public void stop() {
		coExecUnit.setSuspended(true);
	}

	@Override
	public void processErrors() {
	    // at the end of the thread, we verify if the maximum deadline are respected
		// this is the same code as in aperiodic
        if (coThread.getDeadline() != -1 && coThread.getRealDuration() > coThread.getDeadline()) 
            coThread.addError("Thread_DEADLINE_ERROR", "");
	}
	
	/**
	 * Orders threads by ascending priority, so the highest ends up last.
	 */
	private class ThreadSortByPriority  implements Comparator<SimpleThread> {
	    public int compare(SimpleThread o1, SimpleThread o2) {
	    	// positive if o1 is greater (higher priority) than o2
	    	return Double.compare(o1.getPriority(), o2.getPriority());
	    }
	}
	
	/**
	 * Includes this thread itself. The list is empty when the parent is not a Process.
	 */
	public ArrayList<SimpleThread> getAllBackgroundThreads() {
		ArrayList<SimpleThread> loAllBackgroundThreads = new ArrayList<SimpleThread>();
				
		IEntity loParent = coThread.getParent();
		
		if (loParent instanceof Process) {
	   		// we look for all background threads in this process
	   		for(IEntity loComponent : ((Process)loParent).getEntityChildren()) {
				if (loComponent instanceof SimpleThread) {
					
	    			SimpleThread loSimpleThread = (SimpleThread)loComponent;

	    			if (loSimpleThread.getDispatchProtocol() instanceof Background) {
						loAllBackgroundThreads.add(loSimpleThread);
	    			}
				}
			}			
			return loAllBackgroundThreads;
		}
		return loAllBackgroundThreads;
	}

	public void onCodeEvent(CodeEvent poEvent) {
		// if quantum is not defined, change priority of all Background threads at each code execution
		if (coThread.getQuantum() == Integer.MIN_VALUE) {
			changeAllBackgroundThreadsPriority();
		}
	}

	public void onQuantumDurationEvent(QuantumEvent poEvent) {
		// if a quantum is specified, update all background threads on each quantum duration event
		
		if (coThread.getQuantum() != Integer.MIN_VALUE) {
			changeAllBackgroundThreadsPriority();
		}
	}
	
	/**
	 * A background thread is dispatched whenever it is suspended, with no timing or event
	 * condition.
	 */
	public boolean dispatch() {
		if (coThread.getState() == EThreadState.THREAD_STATE_SUSPENDED)
			return true;
		return false;
	}
	
	/**
	 * Rotates priorities among the process's background threads, then resets their quantum
	 * counters. With a single thread, only this thread's counter can change.
	 */
	public void changeAllBackgroundThreadsPriority() {
		// get all background threads in this process
    	ArrayList<SimpleThread> sortBackgroundThreads = getAllBackgroundThreads();
		
		if (sortBackgroundThreads.size() > 1) {
	
			// sort threads by priority
			Collections.sort(sortBackgroundThreads, new ThreadSortByPriority());
	
			// Starts from the highest priority so that the lowest thread takes it.
			double ldPriority = sortBackgroundThreads.get(sortBackgroundThreads.size()-1).getPriority();
			
			// higher priority moves to lower and other runs one step further
			for(int i=0; i< sortBackgroundThreads.size();i++) {
				// For example, priorities 1, 2, 3 become 3, 1, 2: the lowest thread goes to the
				// top and each other one drops one step.
				double ld = sortBackgroundThreads.get(i).getPriority();
				sortBackgroundThreads.get(i).setPriority(ldPriority);
				ldPriority = ld;

				// reset quantum
				sortBackgroundThreads.get(i).setQuantumDuration(0);
			}
		}
		
		// we reset the quantum duration of this thread
		if (coThread.getQuantum() != Integer.MIN_VALUE)
			coThread.setQuantumDuration(1);
	}

}
