package com.brasanix.ellidiss.simulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brasanix.ellidiss.VirtualMachine;
import com.brasanix.vagent.ERunningMode;
import com.brasanix.vagent.Scheduler;
import com.brasanix.vagent.render.ISceneViewport;
import com.brasanix.vagent.render.gui.IRenderComponent;
import com.brasanix.vagent.render.gui.ViewportContainer;
import com.brasanix.vagent.spi.Registry;
import com.brasanix.vcore.util.Configuration;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The example model loaded through SimulatorControl and run by the engine, its chronogram
 * printed into a stream as Main prints it.
 */
public class SimulatorControlTest
{
	/**
	 * Chronograms (last word) of the printed lines that start with the given label, one per tick.
	 */
	private static List<String> chronograms(final String pSOutput, final String pSLabel)
	{
		final List<String> loChronograms = new ArrayList<String>();
		for (String lSLine : pSOutput.split("\n"))
		{
			if (lSLine.startsWith(pSLabel))
			{
				final String[] laSWords = lSLine.trim().split(" +");
				loChronograms.add(laSWords[laSWords.length - 1]);
			}
		}
		return loChronograms;
	}

	@Test(timeout = 30000)
	public void runsTheExampleModel() throws Exception
	{
		// Read once, when SimulatorControl is first used.
		Configuration.set("/user/scheduler/timetick", 1);
		final Registry loRegistry = Registry.getRegistry();
		final ISceneViewport loViewport = loRegistry.createSceneViewport("Text");
		loViewport.setScene(VirtualMachine.getInstance().getScene());
		final ViewportContainer loContainer = new ViewportContainer();
		assertTrue(loContainer.addViewportToBack(loViewport));
		final Class<?> loClass = Class.forName("com.brasanix.vagent.render.gui.StreamTextComponent");
		final IRenderComponent loComponent = loRegistry.createRenderComponent(loClass, new String[] { "GenericText" });
		final ByteArrayOutputStream loStream = new ByteArrayOutputStream();
		loClass.getMethod("setStream", new Class[] { OutputStream.class }).invoke(loComponent, new Object[] { loStream });
		loComponent.setViewports(loContainer);

		try
		{
			assertTrue(SimulatorControl.getInstance().loadFile("examples/example-model.xml", false));
			while (chronograms(loStream.toString(), "THR p1.t2").size() < 11)
			{
				Thread.sleep(20);
			}
		}
		finally
		{
			Scheduler.getScheduler().setRunningMode(ERunningMode.STOP);
			Scheduler.getScheduler().waitForStop();
		}
		final String lSOutput = loStream.toString();
		// One column more per tick. t1 (period 10) runs first and holds r1 for 2 ticks (lock,
		// work), then unlocks and sends; t2 (period 20) waits, then holds r1 for 3 ticks.
		assertEquals("|", chronograms(lSOutput, "THR p1.t1").get(0));
		assertEquals("||||......", chronograms(lSOutput, "THR p1.t1").get(9));
		assertEquals("____||||..", chronograms(lSOutput, "THR p1.t2").get(9));
		assertEquals("oo..ooo...", chronograms(lSOutput, "p1.r1").get(9));
		assertEquals("||||......|", chronograms(lSOutput, "THR p1.t1").get(10));
	}
}
