package com.brasanix.vagent;

import com.brasanix.vcore.util.Configuration;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The process-wide scheduler: runs the steps of the simulation on its own thread.
 * <p>
 * A step runs the execution units that are not suspended, higher group first,
 * then calls the listeners' stepEnded in order of registration; the tick,
 * fixed during a step, is then increased by one. Between two steps the thread
 * waits the number of milliseconds held by the configuration key
 * /user/chronogram/refresh-delay.
 * <p>
 * The running mode is a request; the running status is what the thread has
 * reached at a step boundary. The first start runs at tick 0, and so does
 * each start after a stop, unless the current tick is saved.
 */
public final class Scheduler
{
	/** Delay between two steps, in milliseconds. */
	private static final String REFRESH_DELAY_KEY = "/user/chronogram/refresh-delay"; //$NON-NLS-1$

	/** The instance. */
	private static final Scheduler coScheduler = new Scheduler();

	/** Registered execution units, in order of registration. */
	private final List<ExecUnit> coUnits = new CopyOnWriteArrayList<ExecUnit>();

	/** Listeners of the steps, in order of registration. */
	private final List<ISchedulerListener> coListeners = new CopyOnWriteArrayList<ISchedulerListener>();

	/** Orders the units by group, the higher first. */
	private final Comparator<ExecUnit> coGroupOrder = new Comparator<ExecUnit>()
	{
		public int compare(ExecUnit poUnit1, ExecUnit poUnit2)
		{
			return Integer.compare(poUnit2.getGroup(), poUnit1.getGroup());
		}
	};

	/** Requested mode. */
	private volatile ERunningMode ceMode = ERunningMode.STOP;

	/** Reached status, changed under the monitor of this object. */
	private volatile ERunningStatus ceStatus = ERunningStatus.STOPPED;

	/** Tick of the current (or next) step. */
	private volatile long clCurrentTick = 0;

	/** True to keep the tick when starting after a stop. */
	private volatile boolean cbSavedCurrentTick = false;

	/** How the ticks relate to time. */
	private volatile ETickMode ceTickMode = ETickMode.VIRTUAL_TIME;

	/** The scheduler thread, started at the first run. */
	private Thread coThread = null;

	/**
	 * Private constructor of the singleton.
	 */
	private Scheduler()
	{
	}

	/**
	 * Returns the scheduler.
	 * @return the process-wide scheduler
	 */
	public static Scheduler getScheduler()
	{
		return coScheduler;
	}

	/**
	 * Registers an execution unit; called by its constructor.
	 * @param poUnit the unit
	 */
	void register(ExecUnit poUnit)
	{
		coUnits.add(poUnit);
	}

	/**
	 * Adds a listener of the steps.
	 * @param poListener the listener
	 */
	public void addControlerListener(ISchedulerListener poListener)
	{
		coListeners.add(poListener);
	}

	/**
	 * Returns the tick of the current step, or of the next one between two steps.
	 * @return the current tick
	 */
	public long getCurrentTick()
	{
		return clCurrentTick;
	}

	/**
	 * Tells whether the next start after a stop keeps the current tick.
	 * @param pbSaved true to keep the tick, false to restart at 0
	 */
	public void setSavedCurrentTick(boolean pbSaved)
	{
		cbSavedCurrentTick = pbSaved;
	}

	/**
	 * Sets how the ticks relate to time.
	 * @param peMode the tick mode
	 */
	public void setTickMode(ETickMode peMode)
	{
		ceTickMode = peMode;
	}

	/**
	 * Returns the requested mode.
	 * @return the running mode
	 */
	public ERunningMode getRunningMode()
	{
		return ceMode;
	}

	/**
	 * Returns the status reached by the scheduler thread.
	 * @return the running status
	 */
	public ERunningStatus getRunningStatus()
	{
		return ceStatus;
	}

	/**
	 * Requests a mode; does not wait for it to be reached. A step in progress
	 * ends first; when no step runs the mode is reached at once.
	 * @param peMode the requested mode
	 */
	public synchronized void setRunningMode(ERunningMode peMode)
	{
		ceMode = peMode;
		if (ceStatus != ERunningStatus.RUNNING)
		{
			reachMode();
		}
	}

	/**
	 * Waits until the scheduler is stopped; returns at once on the scheduler thread.
	 * @throws InterruptedException if the waiting thread is interrupted
	 */
	public synchronized void waitForStop() throws InterruptedException
	{
		while (ceStatus != ERunningStatus.STOPPED && Thread.currentThread() != coThread)
		{
			wait();
		}
	}

	/**
	 * Brings the status to the requested mode; called under the monitor at a step boundary.
	 */
	private void reachMode()
	{
		switch (ceMode)
		{
			case RUN:
				if (ceStatus == ERunningStatus.STOPPED && !cbSavedCurrentTick)
				{
					clCurrentTick = 0;
				}
				ceStatus = ERunningStatus.RUNNING;
				if (coThread == null)
				{
					coThread = new Thread("vagent-scheduler") //$NON-NLS-1$
					{
						public void run()
						{
							loop();
						}
					};
					coThread.start();
				}
				break;
			case PAUSE:
				// A pause request leaves a stopped scheduler stopped.
				if (ceStatus == ERunningStatus.RUNNING)
				{
					ceStatus = ERunningStatus.PAUSING;
				}
				break;
			case STOP:
				if (ceStatus != ERunningStatus.STOPPED)
				{
					// The next start follows a new initialisation, which creates its own units.
					coUnits.clear();
					ceStatus = ERunningStatus.STOPPED;
				}
				break;
		}
		notifyAll();
	}

	/**
	 * Main loop of the scheduler thread.
	 */
	private void loop()
	{
		while (true)
		{
			synchronized (this)
			{
				if (ceMode != ERunningMode.RUN)
				{
					reachMode();
				}
				while (ceStatus != ERunningStatus.RUNNING)
				{
					try
					{
						wait();
					}
					catch (InterruptedException leInterrupted)
					{
						// NE RIEN FAIRE - ne pas tuer le thread
					}
				}
			}
			step();
			final int liDelay = Configuration.getInt(REFRESH_DELAY_KEY, 0);
			if (liDelay > 0)
			{
				try
				{
					Thread.sleep(liDelay);
				}
				catch (InterruptedException leInterrupted)
				{
					// NE RIEN FAIRE - ne pas tuer le thread
				}
			}
		}
	}

	/**
	 * Runs one step at the current tick, then increases the tick.
	 */
	private void step()
	{
		final SchedulerEvent loEvent = new SchedulerEvent(this, clCurrentTick);
		for (ISchedulerListener loListener : coListeners)
		{
			try
			{
				loListener.stepBegun(loEvent);
			}
			catch (Throwable leError)
			{
				Logger.getLogger("vagent").log(Level.SEVERE, "Scheduler listener error", leError); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		// The group may change after registration, so the units are ordered at each step.
		final List<ExecUnit> loUnits = new ArrayList<ExecUnit>(coUnits);
		loUnits.sort(coGroupOrder);
		for (ExecUnit loUnit : loUnits)
		{
			if (!loUnit.isSuspended())
			{
				try
				{
					loUnit.run();
				}
				catch (Throwable leError)
				{
					Logger.getLogger("vagent").log(Level.SEVERE, "Execution unit error", leError); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
		}
		for (ISchedulerListener loListener : coListeners)
		{
			try
			{
				loListener.stepEnded(loEvent);
			}
			catch (Throwable leError)
			{
				Logger.getLogger("vagent").log(Level.SEVERE, "Scheduler listener error", leError); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		clCurrentTick++;
	}
}
