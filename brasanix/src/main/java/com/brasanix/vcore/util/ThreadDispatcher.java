package com.brasanix.vcore.util;

import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Alternative threadpool where threads are created once, and never killed. Runnables are queued on the least loaded
 * thread, ready to be consumed. No new thread is ever created.
 */
public class ThreadDispatcher {
	/**
	 * Each worker has its own queue; its tasks run one at a time in the order added.
	 */
	private class WorkerThread extends Thread {
		private final LinkedList<Runnable> coList = new LinkedList<>();
		
		WorkerThread(final String pSID) {
			super(pSID);
		}
		
		public int queueSize() {
			return coList.size();
		}
		
		/**
		 * run holds this monitor only while checking or taking from the queue, never while a task runs.
		 */
		synchronized void wake(final Runnable poRunnable) {
			synchronized (coList) {
				coList.addLast(poRunnable);
			}
			notify();
		}

		/**
		 * @see java.lang.Thread#run()
		 */
		@Override
		public void run() {
			// noinspection InfiniteLoopStatement
			while (true) {
				final Runnable loTask;
				synchronized (this) {
					while (coList.isEmpty()) {
						try {
							// An interrupt is logged and the worker goes on.
							wait();
						} catch (InterruptedException leInt) {
							leInt.printStackTrace();
							continue;
						}
					}
					synchronized (coList) {
						// The task is taken off before it runs, so it is no longer counted by
						// queueSize.
						loTask = coList.removeFirst();
					}
				}
				try {
					loTask.run();
				} catch (Throwable lePb) {
					Logger.getLogger("vcore").log(Level.SEVERE, "Unhandled exception", lePb);
					if (lePb.getCause() != null) {
						Logger.getLogger("vcore").log(Level.SEVERE, "Prevous error caused by ", lePb.getCause());
					}
				}
			}
		}
	}

	private final WorkerThread[] caoThreads;

	public ThreadDispatcher(final String pSPoolName, final int piNbThreads) {
		caoThreads = new WorkerThread[piNbThreads];
		for (int i = piNbThreads; i-- > 0;) {
			caoThreads[i] = new WorkerThread(pSPoolName + '#' + i);
			caoThreads[i].start();
		}
	}
	
	public void execute(final Runnable poRunnable) {
		// Needs at least one worker. Queue sizes are read without locking, so the pick is
		// approximate; ties go to the higher index.
		int liMin = caoThreads[caoThreads.length - 1].queueSize();
		int liMinIndex = caoThreads.length - 1;
		for (int i = caoThreads.length - 1; i-- > 0;) {
			if (liMin > caoThreads[i].queueSize()) {
				liMin = caoThreads[i].queueSize();
				liMinIndex = i;
			}
		}
		caoThreads[liMinIndex].wake(poRunnable);
	}
	
	/**
	 * Counts queued tasks, not threads; tasks already running are not included.
	 */
	public int getWaitingThreadCount() {
		int liCount = 0;
		for (int i = caoThreads.length; i-- > 0;) {
			liCount += caoThreads[i].queueSize();
		}
		return liCount;
	}
}
