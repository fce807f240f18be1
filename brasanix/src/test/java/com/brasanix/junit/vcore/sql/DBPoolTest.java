/*
 * Builds a connection pool from an XML configuration file and checks it against an in-memory H2
 * database. A second, direct connection serves as an observer that counts server sessions. The
 * pool is configured with three initial and three maximum connections, so the observer expects
 * exactly three sessions right after creation. The test then runs statements through a pooled
 * connection and catches the one logged SQL error on the vcore.sql logger. It replaces a
 * connection closed underneath the pool, then closes the pool and expects no session left.
 */
package com.brasanix.junit.vcore.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.brasanix.vcore.sql.DBPool;
import com.brasanix.vcore.sql.IDBPoolConnection;
import com.brasanix.vcore.util.Configuration;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A pool configured as a program does it (Configuration, then DBPool.createInstance), on an in-memory H2 database.
 */
public class DBPoolTest {

    /**
     * DB_CLOSE_DELAY=-1 keeps the named in-memory database alive while no connection is open, so
     * the observer and the pool reach the same database whatever order they open and close in.
     */
    private static final String URL = "jdbc:h2:mem:dbpooltest;DB_CLOSE_DELAY=-1";

    /**
     * JUnit makes a fresh folder before the test and deletes it afterwards, so db.xml does not
     * outlive the run.
     */
    @Rule
    public TemporaryFolder coFolder = new TemporaryFolder();

    /** Answers the number of server sessions besides the observer's own. */
    private static int sessions(final Connection poObserver) throws SQLException {
        // Runs on the observer's own connection, and the SESSIONS table lists every open session
        // on the server, the observer's included.
        try (ResultSet loResult = poObserver.createStatement().executeQuery("SELECT COUNT(*) FROM INFORMATION_SCHEMA.SESSIONS")) {
            loResult.next();
            // Subtracts the observer itself: with three pooled connections open the count is 4,
            // and this answers 3.
            return loResult.getInt(1) - 1;
        }
    }

    /**
     * The 30 second limit bounds the whole run, pool creation and every database call included.
     */
    @Test(timeout = 30000)
    public void testPoolFromConfiguration() throws Exception {
        final File loFile = coFolder.newFile("db.xml");
        // The login sa with an empty password matches the observer's DriverManager call;
        // init-connections and max-connections both 3 fix the pool size that the session counts
        // rely on.
        Files.writeString(loFile.toPath(), "<configuration xmlns=\"http://brasanix.com/vcore/vconf/1.0\">"
                + "<category name=\"database\"><category name=\"main\"><value name=\"url\" value=\"" + URL + "\"/>"
                + "<value name=\"login\" value=\"sa\"/><value name=\"password\" value=\"\"/>"
                + "<value name=\"cnximpl\" value=\"com.brasanix.vcore.sql.StatsDBPoolConnection\"/>"
                + "<value name=\"init-connections\" value=\"3\"/><value name=\"max-connections\" value=\"3\"/>"
                + "<value name=\"enable-error-stats\" value=\"true\"/></category></category></configuration>");
        // init answers false on failure, and the error message then becomes the assertion message.
        assertTrue(Configuration.getErrorMessage(), Configuration.init(loFile.getAbsolutePath()));
        final List<LogRecord> loRecords = new ArrayList<>();
        // Held until the end: a logger that nothing holds may be collected, and its handler with it.
        final Logger loLogger = Logger.getLogger("vcore.sql");
        // Collects every record published on the vcore.sql logger so the failing query's record
        // can be found below.
        final Handler loHandler = new Handler() {
            public void publish(final LogRecord poRecord) { loRecords.add(poRecord); }
            public void flush() { }
            public void close() { }
        };
        // The observer is opened before the pool and outside it, so its session is the one
        // sessions() subtracts.
        try (Connection loObserver = DriverManager.getConnection(URL, "sa", "")) {
            // Creates the pool for the category main under database; the assertion that follows
            // shows its three initial connections are already open on the server.
            DBPool.createInstance("main");
            final DBPool loPool = DBPool.getInstance("main");
            assertEquals(3, sessions(loObserver));
            // Attached only after creation, so records from opening the pool do not count against
            // the single record expected below.
            loLogger.addHandler(loHandler);

            final IDBPoolConnection loConnection = loPool.getConnection();
            final Statement loStatement = loConnection.createStatement();
            loStatement.execute("CREATE TABLE T (ID INT, NAME VARCHAR(9))");
            final PreparedStatement loInsert = loConnection.prepareStatement("INSERT INTO T VALUES (?, ?)");
            loInsert.setInt(1, 7);
            loInsert.setString(2, "seven");
            assertEquals(1, loInsert.executeUpdate());
            final PreparedStatement loSelect = loConnection.prepareStatement("SELECT NAME FROM T WHERE ID = ?");
            loSelect.setInt(1, 7);
            try (ResultSet loResult = loSelect.executeQuery()) {
                assertTrue(loResult.next());
                assertEquals("seven", loResult.getString(1));
            }
            // Statements, plain and prepared, answer the pooled wrapper as their connection, not
            // the driver connection underneath.
            assertSame(loConnection, loStatement.getConnection());
            assertSame(loConnection, loSelect.getConnection());

            try {
                loStatement.executeQuery("SELECT * FROM MISSING");
                fail();
            } catch (final SQLException leSQL) {
                // Exactly one record, carrying the very exception thrown to the caller: the
                // failure is logged once and rethrown unchanged.
                assertEquals(1, loRecords.size());
                assertSame(leSQL, loRecords.get(0).getThrown());
            }

            // A connection found closed is replaced, and the replacement goes back to the pool when closed.
            final IDBPoolConnection loLost = loPool.getConnection();
            // unwrap reaches the driver connection inside the wrapper; closing it there leaves the
            // wrapper holding a dead connection, which the wrapper's own close then hands back to
            // the pool.
            loLost.unwrap(Connection.class).close();
            loLost.close();
            // The pool must notice the dead connection and answer another, open one instead.
            final IDBPoolConnection loReplacement = loPool.getConnection();
            assertTrue(loReplacement != loLost && !loReplacement.isClosed());
            loReplacement.close();
            // Only loConnection from above is still held: the replacement went back to the pool on
            // close, so one connection counts as locked.
            assertEquals(1, loPool.getNbLocked());

            // Two connections handed out and one idle: close() ends all three on the server.
            loPool.getConnection();
            // close ends the connections still handed out as well as the idle one, so the observer
            // sees no session left.
            loPool.close();
            assertEquals(0, sessions(loObserver));
        } finally {
            // Detaches the handler even when an assertion fails, since the logger is shared and
            // outlives the test.
            loLogger.removeHandler(loHandler);
        }
    }
}
