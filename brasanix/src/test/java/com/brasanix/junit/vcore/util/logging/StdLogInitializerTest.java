/*
 * The first test loads an XML configuration into Configuration, then has StdLogInitializer.init
 * set up the logger test.stdlog from it. That logger gets a FileHandler whose file pattern holds
 * an hour in a named zone, a SimplePatternFormatter with its own format pattern, and no parent
 * handlers. The test then logs one record and reads the file back. The second test calls the
 * formatter directly on a pattern with escapes.
 */
package com.brasanix.junit.vcore.util.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brasanix.vcore.util.Configuration;
import com.brasanix.vcore.util.logging.SimplePatternFormatter;
import com.brasanix.vcore.util.logging.StdLogInitializer;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A logger configured with a file handler whose name holds the date, written by SimplePatternFormatter.
 */
public class StdLogInitializerTest {

    @Rule
    public TemporaryFolder coFolder = new TemporaryFolder();

    @Test(timeout = 10000)
    public void testFileHandlerWithDatedName() throws Exception {
        // init returns true once the text is read. The log/handlers/file category defines the
        // handler, and log/loggers/test.stdlog binds it by name. use-parent-handlers false stops
        // the record from also reaching the parent loggers' handlers.
        assertTrue(Configuration.init(new StringReader("<configuration xmlns=\"http://brasanix.com/vcore/vconf/1.0\">"
                + "<category name=\"log\"><category name=\"handlers\"><category name=\"file\">"
                + "<value name=\"class\" value=\"java.util.logging.FileHandler\"/><category name=\"properties\">"
                + "<value name=\"pattern\" value=\"" + coFolder.getRoot() + "/app-%d{HH,Asia/Tokyo}.log\"/>"
                + "<value name=\"formatter\" value=\"com.brasanix.vcore.util.logging.SimplePatternFormatter\"/>"
                + "<value name=\"format-pattern\" value=\"{raw-level} {logger}: {msg}\"/></category></category></category>"
                + "<category name=\"loggers\"><category name=\"test.stdlog\"><list name=\"handlers\"><value value=\"file\"/>"
                + "</list><value name=\"use-parent-handlers\" class=\"boolean\" value=\"false\"/></category></category>"
                + "</category></configuration>")));
        // Held here so the configured logger is the one used below.
        final Logger loLogger = Logger.getLogger("test.stdlog");
        // The hour is taken in Asia/Tokyo, the zone named in the pattern, with two digits; for
        // example, 9 gives "09".
        final String lSHour = String.format("%02d", ZonedDateTime.now(ZoneId.of("Asia/Tokyo")).getHour());
        // init runs after getLogger, so it configures the logger instance held above.
        StdLogInitializer.init();
        loLogger.info("hello");
        // Closing the handler flushes the record to the file before it is read.
        loLogger.getHandlers()[0].close();
        // The file holds only level, logger and message, with no trailing newline, as the format
        // pattern has nothing else.
        assertEquals("INFO test.stdlog: hello", Files.readString(new File(coFolder.getRoot(), "app-" + lSHour + ".log").toPath()));
    }

    /** A placeholder right after an escaped quote or an escaped brace is still replaced. */
    @Test(timeout = 10000)
    public void testPlaceholderAfterEscape() {
        // "''" gives one quote and "'{'" a literal brace. Traced: "''" gives "'", "{raw-msg}"
        // gives hello, the space stays, "'{'" gives "{" and "{raw-level}" gives INFO.
        final SimplePatternFormatter loFormatter = new SimplePatternFormatter("''{raw-msg} '{'{raw-level}");
        assertEquals("'hello {INFO", loFormatter.format(new LogRecord(Level.INFO, "hello")));
    }
}
