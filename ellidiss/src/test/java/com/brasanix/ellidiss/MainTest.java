/*
 * Starts the simulator's Main in a separate JVM, using the current Java home and class path, with
 * a temporary directory as its working directory. It then checks the console output and exit
 * codes. start launches the process with its error output merged into its standard output,
 * readUntil consumes lines up to a marker, and run waits for the process to end and checks its
 * exit code. One test drives the example model with keys written to the process input. The other
 * covers a bad entity type, a missing file, -help, and -dumpversion.
 */
package com.brasanix.ellidiss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * The simulator as its users start it: a JVM running Main on a model file.
 */
public class MainTest {

	/**
	 * Made absolute when the class loads, so the example paths still resolve after the child
	 * processes are started in temporary directories.
	 */
	private static final File EXAMPLES = new File("examples").getAbsoluteFile();

	static Process start(final File poDir, final String... paSArgs) throws Exception {
		final List<String> loCommand = new ArrayList<String>(Arrays.asList(
				new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), Main.class.getName()));
		loCommand.addAll(Arrays.asList(paSArgs));
		// The working directory makes relative names such as "missing.xml" and "chronogramme.txt"
		// resolve in poDir. The merged error stream lets readers see error text as well.
		return new ProcessBuilder(loCommand).directory(poDir).redirectErrorStream(true).start();
	}

	/** Reads the output until a line holds the text, and answers what was read. */
	static String readUntil(final BufferedReader poReader, final String pSText) throws Exception {
		final StringBuilder loRead = new StringBuilder();
		String lSLine;
		// readLine blocks until a line arrives; at end of stream it returns null and the loop
		// ends, and the AssertionError then shows all that was read.
		while ((lSLine = poReader.readLine()) != null) {
			loRead.append(lSLine).append('\n');
			if (lSLine.contains(pSText)) {
				return loRead.toString();
			}
		}
		throw new AssertionError("'" + pSText + "' not printed in:\n" + loRead);
	}

	private static String run(final File poDir, final int piExitCode, final String... paSArgs) throws Exception {
		final Process loProcess = start(poDir, paSArgs);
		// All output is read before waitFor, and readAllBytes returns only at end of stream. A
		// process that fills the pipe therefore cannot stall while the test waits on it.
		final String lSOutput = new String(loProcess.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(loProcess.waitFor(20, TimeUnit.SECONDS));
		assertEquals(lSOutput, piExitCode, loProcess.exitValue());
		return lSOutput;
	}

	@Test(timeout = 60000)
	public void runsTheExampleDrivenByTheKeyboard() throws Exception {
		final File loDir = Files.createTempDirectory("main").toFile();
		final Process loProcess = start(loDir, "-pause", "0", "-config",
				new File(EXAMPLES, "keyboard.xml").getPath(), new File(EXAMPLES, "example-model.xml").getPath());
		try {
			final BufferedReader loReader = new BufferedReader(new InputStreamReader(loProcess.getInputStream()));
			final OutputStream loKeys = loProcess.getOutputStream();
			// Keys are sent only after tick 2 is printed, so the chronogram has content when "f"
			// asks for the file save.
			readUntil(loReader, "Tick root.p1 : 2");
			loKeys.write("f\n".getBytes());
			loKeys.flush();
			readUntil(loReader, "FILE SAVE 'chronogramme.txt'");
			// The file is read from the process's working directory, where the save wrote it under
			// a relative name.
			final String lSFile = new String(Files.readAllBytes(new File(loDir, "chronogramme.txt").toPath()));
			assertTrue(lSFile, lSFile.contains("THREAD STATE RUNNING           : |"));
			assertTrue(lSFile, lSFile.contains("t1"));
			loKeys.write("s\n".getBytes());
			loKeys.flush();
			readUntil(loReader, "SIMULATOR EXIT.");
			assertTrue(loProcess.waitFor(20, TimeUnit.SECONDS));
			assertEquals(0, loProcess.exitValue());
		} finally {
			// Kills the process if an assertion failed before it exited; after a normal exit this
			// does nothing harmful.
			loProcess.destroyForcibly();
		}
	}

	@Test(timeout = 60000)
	public void badModelsHelpAndVersionDump() throws Exception {
		final File loDir = Files.createTempDirectory("main").toFile();
		final File loModel = new File(loDir, "bad.xml");
		// Renaming every "THREAD" type to "TREAD" gives the model an unknown entity type, which
		// must end with exit code 1 and name 'TREAD'.
		Files.write(loModel.toPath(), new String(Files.readAllBytes(new File(EXAMPLES, "example-model.xml").toPath()))
				.replace("\"THREAD\"", "\"TREAD\"").getBytes());
		String lSOutput = run(loDir, 1, loModel.getPath());
		assertTrue(lSOutput, lSOutput.contains("Fatal error") && lSOutput.contains("'TREAD'"));

		// A missing model file is reported but still exits with 0.
		lSOutput = run(loDir, 0, "missing.xml");
		assertTrue(lSOutput, lSOutput.contains("File doesn't exist : missing.xml"));

		lSOutput = run(loDir, 0, "-help");
		// Each switch must appear followed by a space, as in a usage line.
		for (final String lSSwitch : new String[] { "-config", "-pause", "-delay", "-help", "-version", "-dumpversion" }) {
			assertTrue(lSOutput, lSOutput.contains(lSSwitch + " "));
		}

		// The versions, then the chronogram on the same output.
		final Process loProcess = start(loDir, "-dumpversion", "-delay", "9s", new File(EXAMPLES, "example-model.xml").getPath());
		try {
			// The 9s delay keeps the process alive while the version lines and the first tick are
			// read; it is then killed in finally.
			lSOutput = readUntil(new BufferedReader(new InputStreamReader(loProcess.getInputStream())), "Tick root.p1 : 0");
			assertTrue(lSOutput, lSOutput.contains("Libraries :"));
		} finally {
			loProcess.destroyForcibly();
		}
	}
}
