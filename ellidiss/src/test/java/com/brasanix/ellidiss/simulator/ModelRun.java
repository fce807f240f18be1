package com.brasanix.ellidiss.simulator;

import com.brasanix.ellidiss.VirtualMachine;
import com.brasanix.vagent.ERunningMode;
import com.brasanix.vagent.Scheduler;
import com.brasanix.vagent.render.ISceneViewport;
import com.brasanix.vagent.render.gui.IRenderComponent;
import com.brasanix.vagent.render.gui.ViewportContainer;
import com.brasanix.vagent.spi.Registry;
import com.brasanix.vcore.util.Configuration;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * A model loaded through SimulatorControl and run by the engine for some ticks, with what the Text
 * viewport printed, as Main prints it. One viewport serves every run of the JVM: a second one would
 * render each object twice a step.
 */
final class ModelRun
{
	/** Width of the entity names: the chronogram starts one column further. */
	private static final int PADDING = 40;

	private static ByteArrayOutputStream coStream = null;

	private final String cSOutput;

	private ModelRun(final String pSOutput)
	{
		cSOutput = pSOutput;
	}

	/**
	 * An entity element: its properties as "name=value" words, then its children.
	 */
	static String entity(final String pSType, final String pSName, final String pSProperties, final String... paSChildren)
	{
		final StringBuilder lSXml = new StringBuilder("<entity type=\"" + pSType + "\" name=\"" + pSName + "\">");
		for (String lSProperty : pSProperties.split(" "))
		{
			if (lSProperty.length() != 0)
			{
				final String[] laSPair = lSProperty.split("=");
				lSXml.append("<property name=\"" + laSPair[0] + "\" value=\"" + laSPair[1] + "\"/>");
			}
		}
		return lSXml.append(String.join("", paSChildren)).append("</entity>").toString();
	}

	/**
	 * Runs the entities, written under a root into a model file.
	 */
	static ModelRun model(final int piTicks, final String... paSEntities) throws Exception
	{
		final File loFile = File.createTempFile("model", ".xml");
		loFile.deleteOnExit();
		Files.write(loFile.toPath(), ("<root>" + String.join("", paSEntities) + "</root>").getBytes("UTF-8"));
		return file(loFile.getPath(), piTicks);
	}

	/**
	 * Loads the model file and lets it run until the given number of ticks are printed.
	 */
	static synchronized ModelRun file(final String pSFile, final int piTicks) throws Exception
	{
		if (coStream == null)
		{
			Configuration.set("/user/text_display/entity_padding", PADDING);
			Configuration.set("/user/text_display/display_port", true);
			Configuration.set("/user/text_display/display_variable", true);
			final Registry loRegistry = Registry.getRegistry();
			final ISceneViewport loViewport = loRegistry.createSceneViewport("Text");
			loViewport.setScene(VirtualMachine.getInstance().getScene());
			final ViewportContainer loContainer = new ViewportContainer();
			loContainer.addViewportToBack(loViewport);
			final Class<?> loClass = Class.forName("com.brasanix.vagent.render.gui.StreamTextComponent");
			final IRenderComponent loComponent = loRegistry.createRenderComponent(loClass, new String[] { "GenericText" });
			coStream = new ByteArrayOutputStream();
			loClass.getMethod("setStream", new Class[] { OutputStream.class }).invoke(loComponent, new Object[] { coStream });
			loComponent.setViewports(loContainer);
		}
		SimulatorControl.getInstance().setTimeBetweenTick(1);
		coStream.reset();
		try
		{
			if (!SimulatorControl.getInstance().loadFile(pSFile, false))
			{
				throw new AssertionError("not loaded: " + pSFile);
			}
			// The tick moves on once the step, and so its printing, is over.
			final long llEnd = System.currentTimeMillis() + 20000;
			while (Scheduler.getScheduler().getCurrentTick() < piTicks)
			{
				if (System.currentTimeMillis() > llEnd)
				{
					throw new AssertionError("stopped at tick " + Scheduler.getScheduler().getCurrentTick());
				}
				Thread.sleep(5);
			}
		}
		finally
		{
			Scheduler.getScheduler().setRunningMode(ERunningMode.STOP);
			Scheduler.getScheduler().waitForStop();
		}
		return new ModelRun(coStream.toString("UTF-8"));
	}

	/**
	 * What follows the name on the line printed at the tick for the entity whose line starts with
	 * the label ("THR p1.t1", "p1.r1", "EPI t2.trigger"): its chronogram, then any error text.
	 */
	String at(final String pSLabel, final int piTick)
	{
		final List<String> loLines = new ArrayList<String>();
		for (String lSLine : cSOutput.split("\n"))
		{
			if (lSLine.startsWith(pSLabel) && " (".indexOf(lSLine.charAt(pSLabel.length())) >= 0)
			{
				loLines.add(lSLine.substring(PADDING + 1));
			}
		}
		return loLines.get(piTick);
	}

	/**
	 * The value shown at the tick by the variable display for "parent.name".
	 */
	String variable(final String pSName, final int piTick)
	{
		final List<String> loValues = new ArrayList<String>();
		for (String lSLine : cSOutput.split("\n"))
		{
			if (lSLine.startsWith(pSName + "="))
			{
				loValues.add(lSLine.substring(pSName.length() + 1).trim());
			}
		}
		return loValues.get(piTick);
	}
}
