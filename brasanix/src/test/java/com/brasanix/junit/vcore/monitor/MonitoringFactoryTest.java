/*
 * Wraps an ArrayList with MonitoringFactory.getMonitoredObject and checks two things: calls reach
 * the wrapped list, and exceptions pass through unchanged. The standard streams are replaced by
 * buffers only around the monitored call and are restored in finally, so a failure cannot leave
 * them redirected for later tests.
 */
package com.brasanix.junit.vcore.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.brasanix.vcore.monitor.MonitoringFactory;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The monitored object forwards each call to the wrapped one and prints its duration.
 */
public class MonitoringFactoryTest {

    @Test(timeout = 10000)
    public void testCallsAreForwardedAndTimed() {
        final List<String> loList = new ArrayList<String>();
        final List<String> loMonitored = (List<String>) MonitoringFactory.getMonitoredObject(loList);
        final PrintStream loOut = System.out;
        final ByteArrayOutputStream loPrinted = new ByteArrayOutputStream();
        // Autoflush makes each printed line land in the buffer at once.
        System.setOut(new PrintStream(loPrinted, true));
        try {
            loMonitored.add("a");
        }
        finally {
            System.setOut(loOut);
        }
        assertEquals(List.of("a"), loList);
        // The duration may print in scientific notation, so the pattern accepts digits, '.', 'E'
        // and '-'. The trailing \s* absorbs the line separator.
        assertTrue(loPrinted.toString(), loPrinted.toString().matches("public abstract boolean java.util.List.add\\(java.lang.Object\\) : [0-9.E-]+ ms\\s*"));
    }

    @Test(timeout = 10000)
    public void testExceptionOfWrappedObjectReachesCaller() {
        final List<String> loMonitored = (List<String>) MonitoringFactory.getMonitoredObject(new ArrayList<String>());
        final PrintStream loOut = System.out;
        final PrintStream loErr = System.err;
        System.setOut(new PrintStream(new ByteArrayOutputStream(), true));
        System.setErr(new PrintStream(new ByteArrayOutputStream(), true));
        try {
            // On an empty list, get(0) throws inside the wrapped object; fail() runs only if
            // nothing reaches the caller.
            loMonitored.get(0);
            fail();
        }
        catch (final IndexOutOfBoundsException leIndex) {
        }
        finally {
            System.setOut(loOut);
            System.setErr(loErr);
        }
    }
}
