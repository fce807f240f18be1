package com.brasanix.ellidiss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;

/**
 * The text display options and the auto reload of a -config file, on the simulator started as its
 * users start it: the lines each option adds, and a thread added to the model file while it runs.
 */
public class DisplayOptionsTest
{
	/** A process of periodic threads, each given as "name period", with a variable and a port. */
	private static String model(final String... paSThreads)
	{
		final StringBuilder lSXml = new StringBuilder(
				"<root><entity type=\"PROCESS\" name=\"p\"><property name=\"scheduling_protocol\" value=\"RATE_MONOTONIC_PROTOCOL\"/>");
		for (String lSThread : paSThreads)
		{
			final String[] laSThread = lSThread.split(" ");
			lSXml.append("<entity type=\"THREAD\" name=\"" + laSThread[0] + "\"><property name=\"dispatch_protocol\" value=\"PERIODIC\"/>"
					+ "<property name=\"period\" value=\"" + laSThread[1] + "\"/><property name=\"compute_execution_time\" value=\"1\"/>"
					+ "<entity type=\"VARIABLE\" name=\"v\"><property name=\"value\" value=\"3\"/></entity>"
					+ "<entity type=\"EVENT PORT IN\" name=\"in\"/></entity>");
		}
		return lSXml.append("</entity></root>").toString();
	}

	@Test(timeout = 60000)
	public void optionsAddLinesAndAnEditedModelIsReloaded() throws Exception
	{
		final File loDir = Files.createTempDirectory("display").toFile();
		Files.write(new File(loDir, "display.xml").toPath(), ("<configuration xmlns=\"http://brasanix.com/vcore/vconf/1.0\">"
				+ "<category name=\"user\"><category name=\"text_display\">"
				+ "<value name=\"display_variable\" class=\"boolean\" value=\"true\"/>"
				+ "<value name=\"display_port\" class=\"boolean\" value=\"true\"/>"
				+ "<value name=\"entity_padding\" class=\"int\" value=\"20\"/></category><category name=\"scheduler\">"
				+ "<value name=\"auto_reload\" class=\"boolean\" value=\"true\"/><value name=\"timetick\" class=\"int\" value=\"50\"/>"
				+ "</category></category></configuration>").getBytes());
		final File loModel = new File(loDir, "model.xml");
		Files.write(loModel.toPath(), model("t1 4").getBytes());
		final Process loProcess = MainTest.start(loDir, "-pause", "0", "-config", "display.xml", "model.xml");
		try
		{
			final BufferedReader loReader = new BufferedReader(new InputStreamReader(loProcess.getInputStream()));
			// Each option adds its lines, the names padded to 20 columns: the variable, the port
			// and its chronogram, the thread and its chronogram.
			final String lSOutput = MainTest.readUntil(loReader, "Tick root.p : 2");
			assertTrue(lSOutput, lSOutput.contains("\nt1.v=3              \n"));
			assertTrue(lSOutput, lSOutput.contains("\nEPI t1.in            ..\n"));
			assertTrue(lSOutput, lSOutput.contains("\nTHR p.t1(main)       |\n"));

			// The file, newer on disk with a second thread, is loaded from tick 0 and the thread,
			// first by its shorter period, shown running.
			// (The new file is written aside, dated later than the first, then moved in whole.)
			final File loNew = new File(loDir, "new.xml");
			Files.write(loNew.toPath(), model("t1 4", "t3 2").getBytes());
			assertTrue(loNew.setLastModified(loModel.lastModified() + 2000));
			Files.move(loNew.toPath(), loModel.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
			final long llEnd = System.currentTimeMillis() + 20000;
			String lSLine;
			while ((lSLine = loReader.readLine()) != null && !lSLine.startsWith("THR p.t3"))
			{
				assertTrue("not reloaded", System.currentTimeMillis() < llEnd);
			}
			assertNotNull(lSLine);
			assertEquals("THR p.t3(main)       |", lSLine);
		}
		finally
		{
			loProcess.destroyForcibly();
		}
	}
}
