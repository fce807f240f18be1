/*
 * Drives the process-wide Scheduler through its running modes and step ticks. The tests rely on a
 * newly created ExecUnit being run by the scheduler without any further call. Each test sets RUN,
 * waits by polling or by waitForStop, then checks what the units and listeners recorded. The
 * @After method stops the scheduler, waits for the stop, turns off tick saving and removes the
 * refresh delay, so no state carries into the next test.
 */
package com.brasanix.vagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brasanix.vcore.util.Configuration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;

/**
 * Steps of the process-wide scheduler; each test leaves it stopped.
 */
public class SchedulerTest
{
	/**
	 * getScheduler gives the one shared instance, so every test here acts on the same scheduler.
	 */
	private final Scheduler coScheduler = Scheduler.getScheduler();

	/** Creates a unit of a group that records a name at each run. */
	static ExecUnit unit(final List<Object> poRuns, final Object poName, int piGroup, boolean pbSuspended)
	{
		ExecUnit loUnit = new ExecUnit()
		{
			public void run()
			{
				// With a null name the unit records the tick of the step it runs in, so a test can
				// check tick numbers as well as order.
				poRuns.add(poName == null ? Long.valueOf(Scheduler.getScheduler().getCurrentTick()) : poName);
			}
		};
		loUnit.setGroup(piGroup);
		loUnit.setSuspended(pbSuspended);
		return loUnit;
	}

	/** Polls a condition for up to 2 s. */
	static boolean await(Callable<Boolean> poCondition) throws Exception
	{
		// The deadline is 2 s from now; the loop polls every 2 ms.
		long llEnd = System.currentTimeMillis() + 2000;
		while (!poCondition.call() && System.currentTimeMillis() < llEnd)
		{
			Thread.sleep(2);
		}
		// The condition is read once more, so the result is false only if it still fails after the
		// deadline.
		return poCondition.call();
	}

	@After
	public void stop() throws InterruptedException
	{
		// The order matters: ask for the stop, wait until stopped, then reset the tick flag and
		// the delay.
		coScheduler.setRunningMode(ERunningMode.STOP);
		coScheduler.waitForStop();
		coScheduler.setSavedCurrentTick(false);
		Configuration.remove("/user/chronogram/refresh-delay");
	}

	@Test(timeout = 10000)
	public void higherGroupFirstAndSuspendedSkipped() throws Exception
	{
		final List<Object> loRuns = new CopyOnWriteArrayList<Object>();
		// Units are created low, suspended, default, high, the opposite of the expected run order,
		// so that order must come from the groups.
		unit(loRuns, "low", -10, false);
		unit(loRuns, "suspended", 5, true);
		unit(loRuns, "default", 0, false);
		unit(loRuns, "high", 10, false);
		coScheduler.setRunningMode(ERunningMode.RUN);
		assertTrue(await(() -> loRuns.size() >= 6));
		coScheduler.setRunningMode(ERunningMode.STOP);
		coScheduler.waitForStop();
		String[] laSOrder = { "high", "default", "low" };
		// Stopping finishes the current step, so the count is a multiple of three; the suspended
		// unit never runs.
		assertEquals(0, loRuns.size() % 3);
		for (int i = 0; i < loRuns.size(); i++)
		{
			assertEquals(laSOrder[i % 3], loRuns.get(i));
		}
	}

	@Test(timeout = 10000)
	public void pauseRunStopAndTick() throws Exception
	{
		final List<Object> loTicks = new CopyOnWriteArrayList<Object>();
		unit(loTicks, null, 1, false);
		unit(loTicks, null, -1, false);
		coScheduler.setRunningMode(ERunningMode.RUN);
		// Four entries from two units means at least two full steps.
		assertTrue(await(() -> coScheduler.getRunningStatus() == ERunningStatus.RUNNING && loTicks.size() >= 4));
		coScheduler.setRunningMode(ERunningMode.PAUSE);
		assertTrue(await(() -> coScheduler.getRunningStatus() == ERunningStatus.PAUSING));
		int liPaused = loTicks.size();
		Thread.sleep(50);
		// No unit runs during 50 ms of pause.
		assertEquals(liPaused, loTicks.size());
		// Both units of a step see its tick; the steps count from 0 and the counter is the next step's.
		for (int i = 0; i < liPaused; i++)
		{
			// Entries 0 and 1 hold tick 0, entries 2 and 3 hold tick 1, and so on: index i holds
			// i/2.
			assertEquals(Long.valueOf(i / 2), loTicks.get(i));
		}
		// For example, 6 entries mean steps 0, 1 and 2 ran, so the current tick reads 3.
		assertEquals(liPaused / 2, coScheduler.getCurrentTick());

		coScheduler.setRunningMode(ERunningMode.RUN);
		assertTrue(await(() -> coScheduler.getRunningStatus() == ERunningStatus.RUNNING && loTicks.size() > liPaused));
		coScheduler.setRunningMode(ERunningMode.STOP);
		coScheduler.waitForStop();
		assertEquals(ERunningStatus.STOPPED, coScheduler.getRunningStatus());
		long llStopTick = coScheduler.getCurrentTick();
		int liStopped = loTicks.size();

		// The stop dropped the units; the next start counts from 0 again, or from the tick kept.
		final List<Object> loRestart = new CopyOnWriteArrayList<Object>();
		unit(loRestart, null, 0, false);
		coScheduler.setRunningMode(ERunningMode.RUN);
		assertTrue(await(() -> loRestart.size() >= 1));
		coScheduler.setRunningMode(ERunningMode.STOP);
		coScheduler.waitForStop();
		// The units made for loTicks no longer run after the stop.
		assertEquals(liStopped, loTicks.size());
		assertEquals(Long.valueOf(0), loRestart.get(0));

		long llSaved = coScheduler.getCurrentTick();
		// With tick saving on, the next start continues from llSaved instead of 0.
		coScheduler.setSavedCurrentTick(true);
		final List<Object> loSaved = new CopyOnWriteArrayList<Object>();
		unit(loSaved, null, 0, false);
		coScheduler.setRunningMode(ERunningMode.RUN);
		assertTrue(await(() -> loSaved.size() >= 1));
		assertEquals(Long.valueOf(llSaved), loSaved.get(0));
		// Both stops came after at least one step, so neither kept tick is 0 and the check above
		// cannot pass by chance.
		assertTrue(llStopTick > 0 && llSaved > 0);
	}

	@Test(timeout = 10000)
	public void refreshDelayBetweenSteps() throws Exception
	{
		// 150 ms between steps allows about three steps in 400 ms; the upper bound of 4 leaves
		// some slack.
		Configuration.set("/user/chronogram/refresh-delay", 150);
		final List<Object> loRuns = new CopyOnWriteArrayList<Object>();
		unit(loRuns, "unit", 0, false);
		coScheduler.setRunningMode(ERunningMode.RUN);
		Thread.sleep(400);
		coScheduler.setRunningMode(ERunningMode.STOP);
		coScheduler.waitForStop();
		assertTrue(loRuns.size() + " steps", loRuns.size() >= 1 && loRuns.size() <= 4);
	}

	/**
	 * Listeners frame the units of each step in the order they were added; a unit that throws
	 * does not stop the step; a unit may stop the scheduler and wait for it, while another
	 * thread waits for that stop.
	 */
	@Test(timeout = 10000)
	public void listenersFailingUnitAndStopFromAStep() throws Exception
	{
		final List<Object> loEvents = new CopyOnWriteArrayList<Object>();
		for (final String lSName : new String[] { "first", "second" })
		{
			coScheduler.addControlerListener(new ISchedulerListener()
			{
				public void stepBegun(SchedulerEvent poEvent)
				{
					loEvents.add("begun " + lSName + " " + poEvent.getTick());
				}

				public void stepEnded(SchedulerEvent poEvent)
				{
					loEvents.add("ended " + lSName + " " + poEvent.getTick());
				}
			});
		}
		// This group 1 unit runs before the recording unit of group 0 and throws at tick 0; that
		// step still records its tick and ends.
		ExecUnit loUnit = new ExecUnit()
		{
			public void run()
			{
				if (coScheduler.getCurrentTick() == 0)
				{
					throw new IllegalStateException("unit failure");
				}
			}
		};
		loUnit.setGroup(1);
		loUnit.setSuspended(false);
		unit(loEvents, null, 0, false);
		// This group -1 unit runs after the recording unit. At tick 2 it asks for a stop and waits
		// for it from inside the step. "stop asked" is recorded before the step's ended events.
		loUnit = new ExecUnit()
		{
			public void run()
			{
				if (coScheduler.getCurrentTick() == 2)
				{
					coScheduler.setRunningMode(ERunningMode.STOP);
					try
					{
						coScheduler.waitForStop();
					}
					catch (InterruptedException leInterrupted)
					{
					}
					loEvents.add("stop asked");
				}
			}
		};
		loUnit.setGroup(-1);
		loUnit.setSuspended(false);
		coScheduler.setRunningMode(ERunningMode.RUN);
		// The main thread waits for the same stop that the unit asked for.
		coScheduler.waitForStop();

		final List<Object> loExpected = new ArrayList<Object>();
		for (long llTick = 0; llTick < 3; llTick++)
		{
			// Each step brings both begun events in listener order, then the tick recorded by the
			// group 0 unit.
			loExpected.addAll(Arrays.asList("begun first " + llTick, "begun second " + llTick, llTick));
			if (llTick == 2)
			{
				loExpected.add("stop asked");
			}
			loExpected.addAll(Arrays.asList("ended first " + llTick, "ended second " + llTick));
		}
		// Exactly three steps, ticks 0 to 2; no step begins after the stop asked at tick 2.
		assertEquals(loExpected, loEvents);
	}
}
