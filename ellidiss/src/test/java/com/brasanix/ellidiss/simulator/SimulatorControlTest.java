package com.brasanix.ellidiss.simulator;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The example model loaded through SimulatorControl and run by the engine, its chronogram
 * printed into a stream as Main prints it.
 */
public class SimulatorControlTest
{
	@Test(timeout = 30000)
	public void runsTheExampleModel() throws Exception
	{
		final ModelRun loRun = ModelRun.file("examples/example-model.xml", 11);
		// One column more per tick. t1 (period 10) runs first and holds r1 for 2 ticks (lock,
		// work), then unlocks and sends; t2 (period 20) waits, then holds r1 for 3 ticks.
		assertEquals("|", loRun.at("THR p1.t1", 0));
		assertEquals("||||......", loRun.at("THR p1.t1", 9));
		assertEquals("____||||..", loRun.at("THR p1.t2", 9));
		assertEquals("oo..ooo...", loRun.at("p1.r1", 9));
		assertEquals("||||......|", loRun.at("THR p1.t1", 10));
	}
}
