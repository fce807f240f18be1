/*
 * Runs tasks on worker threads that the inherited pool creates through createPoolObject and hands
 * out. Each new worker starts at once and waits on its own monitor. execute or tryExecute acquires
 * a worker and hands it the task through wake; the worker then runs the task, clears it and
 * releases itself back to the pool. When no worker can be acquired, execute runs the task in the
 * calling thread, while tryExecute returns false.
 */
package com.brasanix.vcore.util;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Alternative threadpool where threads are created once, and never killed. If no worker thread can be acquired,
 * the runnable is executed in the calling thread.
 */
public class ThreadPool extends DefaultPool<Thread> {
	private class WorkerThread extends Thread {
		private Runnable coRunnable = null;
		
		WorkerThread(final String pSID) {
			super(pSID);
		}
		
		synchronized void wake(final Runnable poRunnable) {
			coRunnable = poRunnable;
			notify();
		}

		/**
		 * @see java.lang.Thread#run()
		 */
		@Override
		public synchronized void run() {
			while (true) {
				if (coRunnable == null) {
					try {
						wait();
					} catch (InterruptedException leInt) {
						leInt.printStackTrace();
						continue;
					}
				}
				if (coRunnable != null) {
					try {
						coRunnable.run();
					} catch (Throwable lePb) {
						Logger.getLogger("vcore").log(Level.SEVERE, "Unhandled exception", lePb);
					}
				}
				// Clearing the task before release keeps a worker that is acquired again from
				// rerunning the old task.
				coRunnable = null;
				release(this);
			}
		}
	}
	
	private final String cSPoolName;
	
	public ThreadPool(final String pSPoolName, final int piNbThreads) {
		super(0, piNbThreads, true);
		cSPoolName = pSPoolName;
	}

	public String getName() {
		return cSPoolName;
	}
	
	@Override
	protected Object createPoolObject() {
		final WorkerThread loWorkerThread = new WorkerThread(cSPoolName + '#' + ciIndex);
		loWorkerThread.start();
		return loWorkerThread;
	}

	public void execute(final Runnable poRunnable) {
		final Object loWorkerThread = super.acquire();
		if (loWorkerThread == null) {
			poRunnable.run();
		} else {
			((WorkerThread) loWorkerThread).wake(poRunnable);
		}
	}
	
	public boolean tryExecute(final Runnable poRunnable) {
		final Object loWorkerThread = super.acquire();
		if (loWorkerThread == null) {
			return false;
		}
		((WorkerThread) loWorkerThread).wake(poRunnable);
		return true;
	}
}
