/*
 * Gives the threads of one process rate-monotonic priorities and supplies two execution units that
 * run around each scheduler tick. setProcess stores the process and ranks its SimpleThread
 * children by period, so a shorter period gets a lower priority number. The begin unit prints
 * optional trace output and then calls beginTick on the process; the end unit calls endTick and
 * then prints. Both units return at once until setProcess has stored a non-null process. start and
 * stop switch both units on and off together.
 */
package com.brasanix.ellidiss.entity.process.schedulingProtocol;

import com.brasanix.ellidiss.PluginInstance;
import com.brasanix.ellidiss.VirtualMachine;
import com.brasanix.ellidiss.entity.IEntity;
import com.brasanix.ellidiss.entity.process.Process;
import com.brasanix.ellidiss.entity.thread.SimpleThread;
import com.brasanix.vagent.ExecUnit;
import com.brasanix.vagent.IInternalData;
import com.brasanix.vagent.Scheduler;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Rate Monotonic scheduler support
 */
public class RateMonotonic extends PluginInstance implements ISchedulingProtocol, IInternalData {

	/**
	 * Inner class to sort threads ascending by period
	 */
	private class ThreadSortByPeriod implements Comparator<SimpleThread> {

		@Override
		public int compare(SimpleThread poThread1, SimpleThread poThread2) {
			// A negative result puts the first thread before the second, so threads with shorter
			// periods sort first.
			return poThread1.getPeriod() - poThread2.getPeriod();
		}
	}

	/**
	 * Stays null until setProcess gets a non-null process, and both execution units check it
	 * before doing anything else.
	 */
	public Process coProcess = null;
	
	/**
	 * Begin execution unit
	 */
	private ExecUnit coBeginExecUnit = new ExecUnit() {
		@Override
		public void run() {

			try {

				// Only print the tick header when this process is the only
				// child of its parent
				if(coProcess != null) {
					if (coProcess.getParent().getEntityChildren().size() == 1) {

						// Draw separator line
						System.out
								.println("________________________________________________________");

						// and draw time line
						System.out.println("Tick " + coProcess.getId() + " : "
								+ Scheduler.getScheduler().getCurrentTick());
					}
				}
				// The header block above checks for null on its own, so this guard covers only the
				// trace output and the beginTick call.
				if(coProcess == null) {
					return;
				}
				// Thread states are printed before beginTick, so they show each thread as it
				// stands at the start of the tick.
				if(VirtualMachine.getInstance().getDisplayExecUnit()){
					System.out.println(" Process begin (Rate_Monotonic_Protocol): "
							+ coProcess.getName());
					for (IEntity entity : coProcess.getEntityChildren()) {
						if (entity instanceof SimpleThread) {
							System.out.println("     " + entity.getName() + " : "
									+ ((SimpleThread) entity).getState());
						}
					}
				}
				coProcess.beginTick();
			} catch (Exception e) {
				Logger.getLogger("ellidiss").log(
						Level.SEVERE,
						"Begin ExeUnit error Rate Monotonic Process : "
								+ coProcess.getName(), e);
			}
		}
	};

	/**
	 * End execution unit
	 */
	private ExecUnit coEndExecUnit = new ExecUnit() {
		@Override
		public void run() {
			try {
				if(coProcess == null) {
					return;
				}
				// endTick runs before the printout, so the states shown here are those left at the
				// end of the tick.
				coProcess.endTick();
				if(VirtualMachine.getInstance().getDisplayExecUnit()) {
					System.out.println(" Process end (Rate_Monotonic_Protocol): "
							+ coProcess.getName());
					for(IEntity entity : coProcess.getEntityChildren()) {
						if(entity instanceof SimpleThread) {
							System.out.println("     " + entity.getName() + " : "
									+ ((SimpleThread)entity).getState());
						}
					}
				}
			} catch (Exception e) {
				Logger.getLogger("ellidiss").log(
						Level.SEVERE,
						"End ExeUnit error Rate Monotonic Process : "
								+ coProcess.getName(), e);
			}
		}
	};

	public RateMonotonic(IPluginDescriptor  poDescriptor) {
		super(poDescriptor);

		// Set the group of two execUnits
		coBeginExecUnit.setGroup(10);
		// The two units get different group numbers, 10 and -10, and these are kept from the
		// moment the object is built.
		coEndExecUnit.setGroup(-10);
	}

	/** Execution unit run at the beginning of a tick */
	@Override
	public ExecUnit getBeginExecUnit() {
		return coBeginExecUnit;
	}

	/** Execution unit run at the end of a tick */
	@Override
	public ExecUnit getEndExecUnit() {
		return coEndExecUnit;
	}

	@Override
	public RateMonotonic clone() {
		return null;
	}

	@Override
	public void start() {
		// Clears the suspended flag on both units so that both run again; stop sets it on both.
		coEndExecUnit.setSuspended(false);
		coBeginExecUnit.setSuspended(false);
	}

	@Override
	public void stop() {
		coEndExecUnit.setSuspended(true);
		coBeginExecUnit.setSuspended(true);

	}

	@Override
	public void setProcess(Process poProcess) {
		
		// A null argument leaves the current process and all thread priorities unchanged.
		if(poProcess!= null){
			this.coProcess = poProcess;
	
			// Only SimpleThread children are ranked, and any other kind of child gets no priority.
			ArrayList<SimpleThread> sortSimpleThread = new ArrayList<SimpleThread>();
			for (IEntity entity : coProcess.getEntityChildren()) {
				if (entity instanceof SimpleThread) {
					sortSimpleThread.add((SimpleThread) entity);
				}
			}
	
			// assign priorities to the tasks
			int piLastPeriod = -1;
			int liIterPriority = 0;
			Collections.sort(sortSimpleThread, new ThreadSortByPeriod());
			
			for (int i = 0; i < sortSimpleThread.size(); i++) {
				// A thread shares the priority of the thread before it when their periods are
				// equal; otherwise its priority is its index in the sorted list. For example,
				// periods 5, 5 and 10 give priorities 0, 0 and 2.
				if(piLastPeriod != sortSimpleThread.get(i).getPeriod()) {
					liIterPriority = i;
				}
				sortSimpleThread.get(i).setPriority(liIterPriority);
				piLastPeriod = sortSimpleThread.get(i).getPeriod();
			}
		}
	}
}
