/*
 * Checks that a text render component writes one line per scheduler step into a byte stream. A
 * TickRenderable attaches a "Text" rendering that treats the render context's graphics as a Writer
 * and writes the current tick to it. The test wires scene, viewport, container and component
 * together, setting the component's stream by reflection. It then runs the scheduler until at
 * least three steps are recorded, stops it, and expects one "tick i" line per recorded step,
 * counting from 0.
 */
package com.brasanix.vagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brasanix.vagent.render.ISceneViewport;
import com.brasanix.vagent.render.gui.IRenderComponent;
import com.brasanix.vagent.render.gui.ViewportContainer;
import com.brasanix.vagent.spi.Registry;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

/**
 * A scene written once per step into the stream of a StreamTextComponent,
 * joined as the simulator's Main joins them.
 */
public class StreamTextComponentTest
{
	/**
	 * Empty payload; it exists only because DefaultRenderable takes one in its constructor.
	 */
	static class Data implements IInternalData
	{
	}

	/** Writes the tick of the step, one line per render. */
	static class TickRenderable extends DefaultRenderable<Data>
	{
		TickRenderable()
		{
			super(new Data());
			attachRendering(new IRendering()
			{
				public String getType()
				{
					return "Text";
				}

				public IRenderableObject getObject()
				{
					return TickRenderable.this;
				}

				public void render(IRenderContext poContext)
				{
					try
					{
						// The cast holds only when the context's graphics is a Writer, which is
						// what the text component is expected to pass here.
						Writer loWriter = (Writer) poContext.getGraphics();
						loWriter.write("tick " + Scheduler.getScheduler().getCurrentTick() + "\n");
						// Flushing after each line puts it into the stream at once, so the output
						// read after the stop holds every step's line.
						loWriter.flush();
					}
					catch (IOException leIO)
					{
					}
				}
			});
		}
	}

	@Test(timeout = 10000)
	public void oneLinePerStep() throws Exception
	{
		final Scene loScene = new Scene();
		loScene.add(new TickRenderable());
		final Registry loRegistry = Registry.getRegistry();
		final ISceneViewport loViewport = loRegistry.createSceneViewport("Text");
		loViewport.setScene(loScene);
		final ViewportContainer loContainer = new ViewportContainer();
		loContainer.addViewportToBack(loViewport);
		// The component class is loaded by name, and setStream is reached by reflection, so the
		// test sees it only through IRenderComponent plus that one method.
		final Class<?> loClass = Class.forName("com.brasanix.vagent.render.gui.StreamTextComponent");
		final IRenderComponent loComponent = loRegistry.createRenderComponent(loClass, new String[] { "GenericText" });
		final ByteArrayOutputStream loStream = new ByteArrayOutputStream();
		loClass.getMethod("setStream", new Class[] { OutputStream.class }).invoke(loComponent, new Object[] { loStream });
		loComponent.setViewports(loContainer);

		// The list is filled while the scheduler runs and read by the test thread, hence a
		// copy-on-write list.
		final List<Object> loSteps = new CopyOnWriteArrayList<Object>();
		SchedulerTest.unit(loSteps, "step", 0, false);
		final Scheduler loScheduler = Scheduler.getScheduler();
		try
		{
			loScheduler.setRunningMode(ERunningMode.RUN);
			assertTrue(SchedulerTest.await(() -> loSteps.size() >= 3));
		}
		finally
		{
			loScheduler.setRunningMode(ERunningMode.STOP);
			loScheduler.waitForStop();
			loScene.clear();
		}
		String[] laSLines = loStream.toString().split("\n");
		// Steps can go on past the third before STOP takes effect, so the expected count is the
		// recorded size, not 3: with 4 steps recorded, the lines must be "tick 0" to "tick 3".
		assertEquals(loSteps.size(), laSLines.length);
		for (int i = 0; i < laSLines.length; i++)
		{
			assertEquals("tick " + i, laSLines[i]);
		}
	}
}
