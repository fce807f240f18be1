/*
 * Loads a model in which a device's out port is connected to a sporadic thread's in port, and runs
 * the scheduler until tick 3. It then passes a "device root.d.o" command to Communication and
 * waits until the thread is running. The scheduler is stopped and awaited in every case.
 */
package com.brasanix.ellidiss.communication;

import static org.junit.Assert.assertEquals;

import com.brasanix.ellidiss.entity.Entity;
import com.brasanix.ellidiss.entity.thread.EThreadState;
import com.brasanix.ellidiss.entity.thread.SimpleThread;
import com.brasanix.ellidiss.simulator.SimulatorControl;
import com.brasanix.vagent.ERunningMode;
import com.brasanix.vagent.Scheduler;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * A device stimulus command fires the device's out port, which dispatches the sporadic thread it is connected to.
 */
public class DeviceCommandTest
{
	@Test(timeout = 30000)
	public void testDeviceDispatchesSporadicThread() throws Exception
	{
		final File loFile = File.createTempFile("device", ".xml");
		loFile.deleteOnExit();
		// The thread's compute_execution_time is far larger than the few ticks the test runs, so
		// once dispatched it is still running when the state is polled.
		Files.write(loFile.toPath(), ("<root><entity type=\"DEVICE\" name=\"d\"><entity type=\"EVENT PORT OUT\" name=\"o\"/></entity>"
				+ "<entity type=\"PROCESS\" name=\"p\"><property name=\"scheduling_protocol\" value=\"RATE_MONOTONIC_PROTOCOL\"/>"
				+ "<entity type=\"THREAD\" name=\"t\"><property name=\"dispatch_protocol\" value=\"SPORADIC\"/>"
				+ "<property name=\"period\" value=\"10\"/><property name=\"compute_execution_time\" value=\"100000\"/>"
				+ "<entity type=\"EVENT PORT IN\" name=\"i\"/></entity></entity>"
				+ "<entity type=\"CONNECTION\" name=\"c\"><property name=\"source\" value=\"d.o\"/>"
				+ "<property name=\"destination\" value=\"p.t.i\"/></entity></root>").getBytes("UTF-8"));
		// The smallest tick spacing, so the first ticks pass quickly.
		SimulatorControl.getInstance().setTimeBetweenTick(1);
		SimulatorControl.getInstance().loadFile(loFile.getPath(), false);
		try
		{
			// By tick 3 the model is loaded and the thread has had time to settle before the
			// stimulus.
			while (Scheduler.getScheduler().getCurrentTick() < 3)
			{
				Thread.sleep(5);
			}
			final SimpleThread loThread = (SimpleThread) Entity.getEntity("root.p.t");
			// With no event received yet, the sporadic thread must still be suspended.
			assertEquals(EThreadState.THREAD_STATE_SUSPENDED, loThread.getState());
			// The line as the socket channel hands it over.
			Communication.getInstance().onMessage(new CommunicationEvent(new ChannelSocket(), "device root.d.o"));
			// Bounded only by the test's 30 second timeout.
			while (loThread.getState() != EThreadState.THREAD_STATE_RUNNING)
			{
				Thread.sleep(5);
			}
		}
		finally
		{
			// Stopping and waiting keeps the scheduler from running on into later tests.
			Scheduler.getScheduler().setRunningMode(ERunningMode.STOP);
			Scheduler.getScheduler().waitForStop();
		}
	}
}
