/*
 * Checks how Configuration parses switches and how it names the argument at fault when parsing
 * fails. It also checks how the -delay switch of AbstractMain ends a program. The first two tests
 * call Configuration.init directly with the SWITCHES table and read the results under
 * /commandline. testDelay starts Program in separate JVMs and checks each run's exit code,
 * duration and output.
 */
package com.brasanix.junit.vcore.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brasanix.vcore.util.AbstractMain;
import com.brasanix.vcore.util.Configuration;
import com.brasanix.vcore.util.commandline.Switch;
import com.brasanix.vcore.util.commandline.ValuedSwitch;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The command line as AbstractMain reads it.
 */
public class CommandLineTest {

    @Rule
    public TemporaryFolder coFolder = new TemporaryFolder();

    /**
     * Each valued switch carries a type and a default: n defaults to 7, ratio to 2.5 and ids to
     * null, while flag takes no value.
     */
    private static final Switch[] SWITCHES = { new ValuedSwitch("n", "", Integer.class, 7),
        new ValuedSwitch("ids", "", Integer[].class, null), new ValuedSwitch("ratio", "", Double.class, 2.5d),
        new Switch("flag", "") };

    /** A program with the standard switches only. */
    public static class Program extends AbstractMain {
        /**
         * The empty switch table leaves AbstractMain only its standard switches, -config and
         * -delay among them.
         */
        public static void main(final String[] paSArgs) {
            new Program().execute(paSArgs, new Switch[0]);
        }
    }

    @Test(timeout = 10000)
    public void testValuedSwitches() {
        // Switches are read with either - or /; the Integer[] value 1;;2 is split on ; and its
        // empty piece gives no element. With the last argument true, the tokens that are not
        // switches are kept: model.xml, the empty token and -other.
        assertTrue(Configuration.getErrorMessage(), Configuration.init(
                new String[] { "-n", "42", "/ids", "1;;2", "model.xml", "", "-flag", "-other" }, SWITCHES, true));
        assertEquals(42, Configuration.get("/commandline/n"));
        assertArrayEquals(new Integer[] { 1, 2 }, (Object[]) Configuration.get("/commandline/ids"));
        // ratio is absent from the arguments, so its default 2.5 comes back.
        assertEquals(2.5d, Configuration.get("/commandline/ratio"));
        assertEquals(Boolean.TRUE, Configuration.get("/commandline/flag"));
        assertTrue(Configuration.getCommandLineExtraTokens().containsAll(Arrays.asList("model.xml", "", "-other")));
    }

    /** Each error names its cause and the argument at fault: the value, the switch, the unknown token. */
    @Test(timeout = 10000)
    public void testErrors() {
        // Each case holds the expected cause, the index of the argument at fault, then the
        // arguments themselves. For -flag -n abc the fault is abc at index 2; for -flag -n with
        // nothing after it, the fault is -n at index 1.
        final String[][] laaSCases = { { "Bad value type", "2", "-flag", "-n", "abc" }, { "Missing value", "1", "-flag", "-n" },
            { "Unknown option", "0", "-bogus" }, { "Unknown option", "1", "-flag", "model.xml" } };
        for (final String[] laSCase : laaSCases) {
            final String[] laSArgs = Arrays.copyOfRange(laSCase, 2, laSCase.length);
            // false as the last argument makes a token that is not a switch an error, which is why
            // model.xml fails here though it was accepted above.
            assertFalse(Configuration.init(laSArgs, SWITCHES, false));
            final int liAt = Integer.parseInt(laSCase[1]);
            // The message must end with the index and the argument; for -bogus that is 0 ("..
            // -bogus ..").
            assertTrue(Configuration.getErrorMessage(), Configuration.getErrorMessage().contains(laSCase[0])
                    && Configuration.getErrorMessage().endsWith(" " + liAt + " (\".. " + laSArgs[liAt] + " ..\")"));
        }
    }

    private Process start(final String... paSArgs) throws Exception {
        // Starts the java binary of the running JVM with the same class path, so the child finds
        // Program and the library.
        final String[] laSCommand = { new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
            System.getProperty("java.class.path"), Program.class.getName() };
        final String[] laSAll = Arrays.copyOf(laSCommand, laSCommand.length + paSArgs.length);
        System.arraycopy(paSArgs, 0, laSAll, laSCommand.length, paSArgs.length);
        // Merges error output into standard output, so one read gets everything and no second pipe
        // is left to fill.
        return new ProcessBuilder(laSAll).redirectErrorStream(true).start();
    }

    /**
     * -delay ends the program with code 100: its value in seconds without a unit or with s,
     * in minutes with m; given on the command line it overrides /common/delay of a file.
     */
    @Test(timeout = 30000)
    public void testDelay() throws Exception {
        final String lSFormat = "<configuration><category name=\"common\"><value name=\"delay\" value=\"%s\"/></category></configuration>";
        final File loMinute = coFolder.newFile("minute.xml"), loZero = coFolder.newFile("zero.xml");
        Files.writeString(loMinute.toPath(), String.format(lSFormat, "1m"));
        Files.writeString(loZero.toPath(), String.format(lSFormat, "0M"));
        final long llStart = System.nanoTime();
        final Process[] laoRuns = { start("-config", loMinute.getPath(), "-delay", "1s"), start("-delay", "1"),
            start("-config", loZero.getPath()), start("-delay", "1x") };
        final int[] laiCodes = { 100, 100, 100, 1 };
        for (int i = 0; i < laoRuns.length; i++) {
            // Stamps the moment of exit in a callback, so the time taken to read the output is not
            // counted.
            final CompletableFuture<Long> loEnd = laoRuns[i].onExit().thenApply(poProcess -> System.nanoTime());
            // Reads all output before waitFor, so the child never stalls writing to a full pipe.
            final String lSOutput = new String(laoRuns[i].getInputStream().readAllBytes());
            assertTrue(laoRuns[i].waitFor(20, TimeUnit.SECONDS));
            assertEquals(lSOutput, laiCodes[i], laoRuns[i].exitValue());
            // Only the first two runs must last at least a second; the run from the 0M file and
            // the failing run are not timed.
            assertTrue(lSOutput, i > 1 || TimeUnit.NANOSECONDS.toMillis(loEnd.get() - llStart) >= 1000);
            // Only the last run, with the bad unit, must print Fatal error.
            assertTrue(lSOutput, i < 3 || lSOutput.contains("Fatal error"));
        }
    }
}
