/*
 * Keeps a registry of named JDBC connection pools, each of which opens physical connections
 * through DriverManager and wraps each one in a DBPoolConnectionHandler subclass. A pool is built
 * either from explicit arguments or from Configuration keys under /database/<key>, and a key may
 * be an alias that points at a pool already registered. Each constructor first makes a driver
 * known to DriverManager: by matching the URL against an XML drivers list, by loading a class
 * name, or from a given Driver instance. It then preloads the initial connections and, if
 * /database/ping-delay is positive, starts a daemon thread that pings the database. When a ping
 * fails, that thread flags the pool as failed so getConnection refuses requests, closes every
 * connection, and clears the flag once a fresh connection can be opened again.
 */
package com.brasanix.vcore.sql;

import com.brasanix.vcore.io.ResourceResolver;
import com.brasanix.vcore.resources.Resources;
import com.brasanix.vcore.util.AbstractSafePool;
import com.brasanix.vcore.util.Configuration;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class DBPool extends AbstractSafePool<IDBPoolConnection> {
  /**
   * Background pinger started by the constructors. It borrows a pooled connection straight from
   * acquire, so pings skip getConnection's counters, its lock() call and its replacement of closed
   * connections.
   */
  private class CommFailureDetector extends Thread {
    private final String cSPingTableName;
    private final int ciPingDelay;
    /**
     * Volatile so that getConnection, isValid and diagnose, running on other threads, see a
     * failure as soon as it is set and see it cleared after reconnection.
     */
    volatile boolean cbCommFailure;
    /**
     * The pool's coSyncLock, passed in by the constructor, so the teardown and reconnect below
     * exclude the other code in this class that synchronizes on it.
     */
    private final Object coFailureSyncLock;

    public CommFailureDetector(String pSPingTableName, int piPingDelay, Object poSyncLock) {
      super("DBPool-CommFailureDetector");
      setPriority(Thread.MIN_PRIORITY);
      setDaemon(true);
      cSPingTableName = pSPingTableName;
      // The configured delay is in seconds and is stored in milliseconds, so a ping-delay of 30
      // gives a sleep of 30000 ms between rounds.
      ciPingDelay = piPingDelay * 1000;
      cbCommFailure = false;
      coFailureSyncLock = poSyncLock;
    }

    public void run() {
      // Built once; the table name comes from /database/ping-table, which defaults to "Ping".
      String lSRequest = new StringBuilder("SELECT 1 FROM ").append(cSPingTableName).toString();
      Statement loStatement = null;
      ResultSet loResult = null;
      IDBPoolConnection loConnection;
      while (true) {
        try {
          // A RuntimeException here means no connection could be obtained. It is treated like an
          // empty pool: this round sends no ping and does not flag a failure, because only a
          // failing query does.
          loConnection = (IDBPoolConnection) acquire();
        } catch (RuntimeException lePb) {
          loConnection = null;
        }
        if (loConnection != null) {
          try {
            loStatement = loConnection.createStatement();
            loResult = loStatement.executeQuery(lSRequest);
            // Release happens only after the query succeeds. On failure, the connection is
            // released inside the locked block below instead.
            release(loConnection);
          } catch (SQLException leSQL) {
            // Set before the teardown starts, so new getConnection calls fail fast with error_io
            // rather than waiting on a pool that is being closed.
            cbCommFailure = true;
            Logger.getLogger("vcore.sql").severe("com.brasanix.vcore.sql.DBPool#error_connections_lost");
            try {
              if (loResult != null) {
                loResult.close();
              }
              if (loStatement != null) {
                loStatement.close();
              }
            } catch (SQLException e) {
            }
            loResult = null;
            loStatement = null;
            // The whole teardown and retry loop holds coSyncLock, so diagnose and the replacement
            // step in getConnection wait until the database accepts a connection again.
            synchronized (coFailureSyncLock) {
              release(loConnection);
              try {
                // Closes every idle and handed-out connection and clears the pool, because all of
                // them are assumed to share the lost link.
                close();
              } catch (SQLException e) {
              }
              // Retry every second until the database accepts a new connection
              while (true) {
                Object loRawConnection;
                try {
                  // A probe connection is opened with the pool's own URL and credentials; failure
                  // arrives as a RuntimeException, and the loop sleeps one second and tries again
                  // with no limit on attempts.
                  loRawConnection = createPoolObject();
                } catch (RuntimeException leSQL2) {
                  try {
                    Thread.sleep(1000);
                  } catch (InterruptedException e2) {
                  }
                  continue;
                }
                // The probe only proves the database is reachable; it is closed at once and never
                // put into the pool.
                try {
                  ((Connection) loRawConnection).close();
                } catch (SQLException e) {
                }
                // Clearing the flag reopens getConnection. It happens while coSyncLock is still
                // held, just before the loop ends.
                cbCommFailure = false;
                break;
              }
            }
            Logger.getLogger("vcore.sql").severe(
              "com.brasanix.vcore.sql.DBPool#error_connections_restarted");
          } finally {
            try {
              if (loResult != null) {
                loResult.close();
              }
              if (loStatement != null) {
                loStatement.close();
              }
            } catch (SQLException e) {
            }
            loResult = null;
            loStatement = null;
          }
        }
        try {
          // The sleep also runs after a recovery, so the next ping comes one full delay after the
          // pool is restored; an interrupt only cuts the sleep short and never stops the loop.
          Thread.sleep(ciPingDelay);
        } catch (InterruptedException e) {
        }
      }
    }
  }

  /**
   * SAX handler for the drivers list. It registers the driver class of the first element whose id
   * attribute matches the URL scheme, then aborts the parse so that later elements are not read.
   */
  private static class DriverLoading extends DefaultHandler {
    private final String cSDatabaseURL;

    public DriverLoading(String pSDatabaseURL) {
      cSDatabaseURL = pSDatabaseURL;
    }

    public void startElement(String pSUri, String pSLocalName, String pSQName, Attributes poAttributes) throws SAXException {
      String lSPrefix;
      String lSName;
      String lSDriver;
      // The working name is the qualified name without a leading "vjdbc:", or the local name when
      // no qualified name is reported. For example, "vjdbc:driver" gives "driver".
      if (pSQName != null && pSQName.length() != 0) {
        if (pSQName.startsWith("vjdbc:")) {
          lSName = pSQName.substring(6);
        } else {
          lSName = pSQName;
        }
      } else {
        lSName = pSLocalName;
      }
      // Any element whose name differs from its qualified name, with or without the "vjdbc:"
      // prefix, is skipped.
      if (!lSName.equals(pSQName) && !("vjdbc:" + lSName).equals(pSQName)) {
        return;
      }
      // Matching is by prefix on the URL. With id "mydb", the URL "jdbc:mydb:host/base" starts
      // with "jdbc:mydb:" and selects this element, while "jdbc:mydbx:..." does not. The element's
      // tag name itself is never checked.
      lSPrefix = poAttributes.getValue("id");
      if (!cSDatabaseURL.startsWith(new StringBuilder("jdbc:").append(lSPrefix).append(":").toString())) {
        return;
      }
      lSDriver = poAttributes.getValue("class");
      try {
        // The class is loaded and instantiated reflectively from the element's class attribute.
        // Each failure becomes a SAXException with a localized message, which the constructor
        // turns into an SQLException.
        DriverManager.registerDriver((Driver) Class.forName(lSDriver).newInstance());
      } catch (SQLException leSQL) {
        throw new SAXException(leSQL);
      } catch (ClassNotFoundException peNotFound) {
        throw new SAXException(new StringBuilder(String.valueOf(Resources.getString(DBPool.class, "specified_driver"))).append(
            lSDriver).append(Resources.getString(DBPool.class, "not_found")).toString());
      } catch (InstantiationException peInst) {
        throw new SAXException(new StringBuilder(String.valueOf(Resources.getString(DBPool.class, "specified_driver"))).append(
            lSDriver).append(Resources.getString(DBPool.class, "cant_be_loaded")).toString());
      } catch (IllegalAccessException peAccess) {
        throw new SAXException(new StringBuilder(String.valueOf(Resources.getString(DBPool.class, "specified_driver"))).append(
            lSDriver).append(Resources.getString(DBPool.class, "not_accessible")).toString());
      } catch (ClassCastException peCast) {
        throw new SAXException(new StringBuilder(String.valueOf(Resources.getString(DBPool.class, "specified_driver"))).append(
            lSDriver).append(Resources.getString(DBPool.class, "not_valid")).toString());
      }
      // Driver registered: stop parsing with an empty exception the caller ignores
      throw new SAXException((String) null);
    }
  }

  /**
   * Maps each key to its pool, and also guards every registry operation. Several keys may share
   * one pool through aliases.
   */
  private static final Map<String, DBPool> coInstances = new HashMap<String, DBPool>();

  /**
   * Each createInstance overload builds the pool and stores it under the key while holding the
   * registry lock. If the key is already registered, the new pool replaces the old mapping, and
   * the replaced pool is not closed here.
   */
  public static void createInstance(
    String pSKey,
    String pSUrl,
    String pSLogin,
    String pSPassword,
    int piMaxConn,
    int piMaxStat) throws SQLException {
    DBPool loPool;
    synchronized (coInstances) {
      loPool = new DBPool(pSUrl, pSLogin, pSPassword, piMaxConn, piMaxStat);
      loPool.cSName = pSKey;
      coInstances.put(pSKey, loPool);
    }
  }

  public static void createInstance(
    String pSKey,
    String pSUrl,
    String pSLogin,
    String pSPassword,
    int piInitConn,
    int piMaxConn,
    int piMaxStat) throws SQLException {
    DBPool loPool;
    synchronized (coInstances) {
      loPool = new DBPool(pSUrl, pSLogin, pSPassword, null, piInitConn, piMaxConn, piMaxStat);
      loPool.cSName = pSKey;
      coInstances.put(pSKey, loPool);
    }
  }

  public static void createInstance(
    String pSKey,
    String pSUrl,
    String pSLogin,
    String pSPassword,
    Class<? extends DBPoolConnectionHandler> poIDBPoolConnectionClass,
    int piInitConn,
    int piMaxConn,
    int piMaxStat) throws SQLException {
    DBPool loPool;
    synchronized (coInstances) {
      loPool = new DBPool(pSUrl, pSLogin, pSPassword, poIDBPoolConnectionClass, piInitConn, piMaxConn, piMaxStat);
      loPool.cSName = pSKey;
      coInstances.put(pSKey, loPool);
    }
  }

  public static void createInstance(
    String pSKey,
    String pSDriver,
    String pSUrl,
    String pSLogin,
    String pSPassword,
    int piMaxConn,
    int piMaxStat) throws SQLException {
    DBPool loPool;
    synchronized (coInstances) {
      loPool = new DBPool(pSDriver, pSUrl, pSLogin, pSPassword, piMaxConn, piMaxStat);
      loPool.cSName = pSKey;
      coInstances.put(pSKey, loPool);
    }
  }

  public static void createInstance(
    String pSKey,
    String pSDriver,
    String pSUrl,
    String pSLogin,
    String pSPassword,
    int piInitConn,
    int piMaxConn,
    int piMaxStat) throws SQLException {
    DBPool loPool;
    synchronized (coInstances) {
      loPool = new DBPool(pSDriver, pSUrl, pSLogin, pSPassword, null, piInitConn, piMaxConn, piMaxStat);
      loPool.cSName = pSKey;
      coInstances.put(pSKey, loPool);
    }
  }

  public static void createInstance(
    String pSKey,
    Driver poDriver,
    String pSUrl,
    String pSLogin,
    String pSPassword,
    int piMaxConn,
    int piMaxStat) throws SQLException {
    DBPool loPool;
    synchronized (coInstances) {
      loPool = new DBPool(poDriver, pSUrl, pSLogin, pSPassword, piMaxConn, piMaxStat);
      loPool.cSName = pSKey;
      coInstances.put(pSKey, loPool);
    }
  }

  public static void createInstance(
    String pSKey,
    Driver poDriver,
    String pSUrl,
    String pSLogin,
    String pSPassword,
    int piInitConn,
    int piMaxConn,
    int piMaxStat) throws SQLException {
    DBPool loPool;
    synchronized (coInstances) {
      loPool = new DBPool(poDriver, pSUrl, pSLogin, pSPassword, null, piInitConn, piMaxConn, piMaxStat);
      loPool.cSName = pSKey;
      coInstances.put(pSKey, loPool);
    }
  }

  /**
   * Registers an existing pool under another key and renames it, so after createAlias getName
   * returns the alias key, not the key the pool was created under.
   */
  public static void createAlias(String pSKey, DBPool poPool) {
    synchronized (coInstances) {
      poPool.cSName = pSKey;
      coInstances.put(pSKey, poPool);
    }
  }

  /**
   * Builds a pool from Configuration. For key "main", the settings are /database/main/url, login,
   * password, cnximpl (falling back to /database/cnximpl), init-connections (default 0),
   * max-connections and max-statements. Without a url, /database/main/alias must name a key that
   * is already registered.
   */
  @SuppressWarnings("unchecked")
  public static void createInstance(String pSKey) throws SQLException {
    synchronized (coInstances) {
      // Nested calls to createInstance, getInstance and createAlias take the coInstances monitor
      // again; Java monitors are reentrant, so this does not block.
      String lSPrefix = new StringBuilder("/database/").append(pSKey).toString();
      if (Configuration.contains(new StringBuilder(lSPrefix).append("/url").toString())) {
        // A null handler class name keeps the default DBPoolConnectionHandler wrapping in
        // createPoolObject.
        String lSCnxImpl =
          Configuration.getString(new StringBuilder(lSPrefix).append("/cnximpl").toString(),
            Configuration.getString("/database/cnximpl"));
        try {
          createInstance(pSKey,
            Configuration.getString(new StringBuilder(lSPrefix).append("/url").toString()), Configuration.getString(new StringBuilder(
              lSPrefix).append("/login").toString()), Configuration.getString(new StringBuilder(lSPrefix).append(
              "/password").toString()), lSCnxImpl == null ? null : (Class<? extends DBPoolConnectionHandler>) Class
              .forName(lSCnxImpl), Configuration.getInt(new StringBuilder(lSPrefix)
            .append("/init-connections").toString(), 0), Configuration.getInt(new StringBuilder(lSPrefix).append(
            "/max-connections").toString()), Configuration.getInt(new StringBuilder(lSPrefix).append("/max-statements")
            .toString()));
        } catch (ClassNotFoundException leNotFound) {
          // A handler class that cannot be found is reported as an SQLException carrying the class
          // loader's message.
          throw new SQLException(leNotFound.toString());
        }
      } else {
        if (Configuration.contains(new StringBuilder(lSPrefix).append("/alias").toString())) {
          // getInstance only looks the target up; the alias target has to be created before this
          // key, or the lookup returns null and the call fails.
          DBPool loRef = getInstance(Configuration.getString(new StringBuilder(lSPrefix).append("/alias").toString()));
          if (loRef == null) {
            throw new SQLException(new StringBuilder(String.valueOf(Resources.getString(DBPool.class, "pool_not_found"))).append(pSKey)
                .toString());
          }
          createAlias(pSKey, loRef);
        } else {
          throw new SQLException(new StringBuilder(String.valueOf(Resources.getString(DBPool.class, "missing_instance_1"))).append(
              pSKey).append(Resources.getString(DBPool.class, "missing_instance_2")).toString());
        }
      }
    }
  }

  public static DBPool getInstance(String pSKey) {
    synchronized (coInstances) {
      return coInstances.get(pSKey);
    }
  }

  /**
   * Returns a copy taken under the lock, so callers can iterate it while pools are added. Aliases
   * appear as separate entries.
   */
  public static List<String> getAvailableInstances() {
    synchronized (coInstances) {
      return new ArrayList<String>(coInstances.keySet());
    }
  }

  private final String cSURL;
  private final String cSLogin;
  private final String cSPassword;
  private final CommFailureDetector coCommFailureDetector;
	private int ciNbFailures;

  private long clNbRequest;
  /**
   * Package-visible so the static registry methods can set it after construction; it is the most
   * recent key the pool was registered under.
   */
  String cSName;
	/**
	 * Lazily filled by getDatabaseInfos and kept for the life of the pool; it stays null if the
	 * first attempt fails.
	 */
	private Map<String, Object> coDatabaseInfos;
  /**
   * Constructor of the custom handler taking (DBPool, Connection), or null when the default
   * handler is used; it is fixed at construction.
   */
  private final Constructor<? extends DBPoolConnectionHandler> coNewDBPoolConnectionHandler;
  /**
   * Convenience constructor with no initial connections and the default handler; the driver comes
   * from the drivers list.
   */
  public DBPool(String pSUrl, String pSLogin, String pSPassword, int piMaxConn, int piMaxStat) throws SQLException {
    this(pSUrl, pSLogin, pSPassword, (Class<? extends DBPoolConnectionHandler>) null, 0, piMaxConn, piMaxStat);
  }
  /**
   * Finds the driver by parsing the drivers list named by /database/drivers-list (default
   * jdbcdriv.xml). If the file is missing, only a warning is logged, and DriverManager must
   * already know a driver for the URL.
   */
  @SuppressWarnings("unchecked")
  public DBPool(String pSUrl, String pSLogin, String pSPassword, 
			Class<? extends DBPoolConnectionHandler> poIDBPoolConnectionClass,
      int piInitConn, int piMaxConn, int piMaxStat) throws SQLException {
    super(piInitConn, piMaxConn, false);
    SAXParserFactory loFactory;
    SAXParser loParser;
    InputStream loInput = null;

    loFactory = SAXParserFactory.newInstance();
    // DTD validation of the drivers list is switched on only when /database/drivers-list-valid
    // equals 1.
    loFactory.setValidating(Configuration.getInt("/database/drivers-list-valid", 0) == 1);
    try {
      loInput = ResourceResolver.getInstance().openResourceStream(
          Configuration.getString("/database/drivers-list", "jdbcdriv.xml"));
      if (loInput != null) {
        loParser = loFactory.newSAXParser();
        // Parsing stops at the first matching element. If no element matches, the parse ends
        // normally and no driver is registered.
        loParser.parse(loInput, new DriverLoading(pSUrl));
      } else {
        Logger.getLogger("vcore.sql").log(Level.WARNING, "com.brasanix.sql.DBPool#error_jdbcdriv_file_not_found");
      }
    } catch (ParserConfigurationException leConf) {
      Logger.getLogger("vcore.sql").log(Level.WARNING, "com.brasanix.sql.DBPool#error_jdbcdriv_parserconf", leConf);
      throw new SQLException(leConf.toString());
    } catch (IOException leIO) {
      Logger.getLogger("vcore.sql").log(Level.WARNING, "com.brasanix.sql.DBPool#error_jdbcdriv_io", leIO);
      throw new SQLException(leIO.toString());
    } catch (SAXException leSAX) {
      // The causeless exception with a null message thrown by DriverLoading after a successful
      // registration passes through here silently. Parse errors and driver failures carry a
      // message or a cause and are rethrown as SQLException.
      if (leSAX.getCause() != null || leSAX.getMessage() != null) {
        Logger.getLogger("vcore.sql").log(Level.WARNING, "com.brasanix.sql.DBPool#error_jdbcdriv_decode", leSAX);
        throw new SQLException(leSAX.getMessage());
      }
    } finally {
      if (loInput != null) {
        try {
          loInput.close();
        } catch (IOException e) {
        }
      }
    }
    cSURL = pSUrl;
    cSLogin = pSLogin;
    cSPassword = pSPassword;
		ciNbFailures = 0;
    clNbRequest = 0;
    // A custom handler class is checked and its (DBPool, Connection) constructor is resolved once
    // here, so a wrong class fails at construction instead of on the first connection request.
    if (poIDBPoolConnectionClass != null) {
      if (!DBPoolConnectionHandler.class.isAssignableFrom(poIDBPoolConnectionClass)) {
        throw new SQLException(
            "SQLConnection implementation must inherit " + "com.brasanix.vcore.sql.DBPoolConnectionHandler");
      }
      try {
        coNewDBPoolConnectionHandler = poIDBPoolConnectionClass.getDeclaredConstructor(new Class[] {DBPool.class,
            Connection.class});
      } catch (NoSuchMethodException leNotFound) {
        throw new SQLException("Problem of SQLConnection implementation : " + leNotFound.toString());
      }
      coNewDBPoolConnectionHandler.setAccessible(true);
    } else {
      coNewDBPoolConnectionHandler = null;
    }
    // The base class, not preloading, leaves the capacity at 0.
    ciActualCapacity = piInitConn;
    try {
      // Preloads the initial connections. Only a RuntimeException wrapping an SQLException, as
      // createPoolObject throws, is rethrown; any other RuntimeException is not rethrown, and
      // construction goes on.
      fillPool();
    } catch (RuntimeException lePb) {
      if (lePb.getCause() instanceof SQLException) {
        throw (SQLException) lePb.getCause();
      }
    }
    // A ping-delay of 0 or less, which is also the default, means no detector runs, and isValid
    // then always returns true.
    final int liPingDelay = Configuration.getInt("/database/ping-delay", 0);
    if (liPingDelay > 0) {
      coCommFailureDetector =
          new CommFailureDetector(Configuration.getString("/database/ping-table", "Ping"), liPingDelay, coSyncLock);
      coCommFailureDetector.start();
    } else {
      coCommFailureDetector = null;
    }
  }

  /**
   * Convenience constructor with no initial connections and the default handler; the driver is
   * loaded by class name.
   */
  public DBPool(String pSDriver, String pSUrl, String pSLogin, String pSPassword, int piMaxConn, int piMaxStat)
      throws SQLException {
    this(pSDriver, pSUrl, pSLogin, pSPassword, (Class<? extends DBPoolConnectionHandler>) null, 0, piMaxConn, piMaxStat);
  }
  @SuppressWarnings("unchecked")
  public DBPool(String pSDriver, String pSUrl, String pSLogin, String pSPassword, 
			Class<? extends DBPoolConnectionHandler> poIDBPoolConnectionClass,
      int piInitConn, int piMaxConn, int piMaxStat) throws SQLException {
    super(piInitConn, piMaxConn, false);
    try {
      // Loads and instantiates the named driver class. Each reflective failure is logged and
      // rethrown as an SQLException with the exception's text.
      Driver loDriver = (Driver) Class.forName(pSDriver).newInstance();
      if (loDriver != null) {
        DriverManager.registerDriver(loDriver);
      }
    } catch (ClassNotFoundException leNotFound) {
      Logger.getLogger("vcore.sql").log(Level.WARNING, "com.brasanix.sql.DBPool#driver_not_found", leNotFound);
      throw new SQLException(leNotFound.toString());
    } catch (InstantiationException leInst) {
      Logger.getLogger("vcore.sql").log(Level.WARNING, "com.brasanix.sql.DBPool#driver_cant_be_loaded", leInst);
      throw new SQLException(leInst.toString());
    } catch (IllegalAccessException leAccess) {
      Logger.getLogger("vcore.sql").log(Level.WARNING, "com.brasanix.sql.DBPool#driver_not_accessible", leAccess);
      throw new SQLException(leAccess.toString());
    } catch (ClassCastException leCast) {
      Logger.getLogger("vcore.sql").log(Level.WARNING, "com.brasanix.sql.DBPool#driver_not_valid", leCast);
      throw new SQLException(leCast.toString());
    }
    cSURL = pSUrl;
    cSLogin = pSLogin;
    cSPassword = pSPassword;
    ciNbFailures = 0;
    clNbRequest = 0;
    if (poIDBPoolConnectionClass != null) {
      if (!DBPoolConnectionHandler.class.isAssignableFrom(poIDBPoolConnectionClass)) {
        throw new SQLException(
            "SQLConnection implementation must inherit " + "com.brasanix.vcore.sql.DBPoolConnectionHandler");
      }
      try {
        coNewDBPoolConnectionHandler = poIDBPoolConnectionClass.getDeclaredConstructor(new Class[] {DBPool.class,
            Connection.class});
      } catch (NoSuchMethodException leNotFound) {
        throw new SQLException("Problem of SQLConnection implementation : " + leNotFound.toString());
      }
      coNewDBPoolConnectionHandler.setAccessible(true);
    } else {
      coNewDBPoolConnectionHandler = null;
    }
    ciActualCapacity = piInitConn;
    try {
      fillPool();
    } catch (RuntimeException lePb) {
      if (lePb.getCause() instanceof SQLException) {
        throw (SQLException) lePb.getCause();
      }
    }
    final int liPingDelay = Configuration.getInt("/database/ping-delay", 0);
    if (liPingDelay > 0) {
      coCommFailureDetector =
          new CommFailureDetector(Configuration.getString("/database/ping-table", "Ping"), liPingDelay, coSyncLock);
      coCommFailureDetector.start();
    } else {
      coCommFailureDetector = null;
    }
  }

  public DBPool(Driver poDriver, String pSUrl, String pSLogin, String pSPassword, int piMaxConn, int piMaxStat)
      throws SQLException {
    this(poDriver, pSUrl, pSLogin, pSPassword, (Class<? extends DBPoolConnectionHandler>) null, 0, piMaxConn, piMaxStat);
  }
  /**
   * Registers the given Driver instance directly; a null driver skips registration and relies on
   * DriverManager already knowing the URL. The remaining steps match the other full constructors.
   */
  @SuppressWarnings("unchecked")
  public DBPool(Driver poDriver, String pSUrl, String pSLogin, String pSPassword,  
			Class<? extends DBPoolConnectionHandler> poIDBPoolConnectionClass,
      int piInitConn, int piMaxConn, int piMaxStat) throws SQLException {
    super(piInitConn, piMaxConn, false);
    if (poDriver != null) {
      DriverManager.registerDriver(poDriver);
    }
    cSURL = pSUrl;
    cSLogin = pSLogin;
    cSPassword = pSPassword;
    ciNbFailures = 0;
    clNbRequest = 0;
    if (poIDBPoolConnectionClass != null) {
      if (!DBPoolConnectionHandler.class.isAssignableFrom(poIDBPoolConnectionClass)) {
        throw new SQLException(
            "SQLConnection implementation must inherit " + "com.brasanix.vcore.sql.DBPoolConnectionHandler");
      }
      try {
        coNewDBPoolConnectionHandler = poIDBPoolConnectionClass.getDeclaredConstructor(new Class[] {DBPool.class,
            Connection.class});
      } catch (NoSuchMethodException leNotFound) {
        throw new SQLException("Problem of SQLConnection implementation : " + leNotFound.toString());
      }
      coNewDBPoolConnectionHandler.setAccessible(true);
    } else {
      coNewDBPoolConnectionHandler = null;
    }
    ciActualCapacity = piInitConn;
    try {
      fillPool();
    } catch (RuntimeException lePb) {
      if (lePb.getCause() instanceof SQLException) {
        throw (SQLException) lePb.getCause();
      }
    }
    final int liPingDelay = Configuration.getInt("/database/ping-delay", 0);
    if (liPingDelay > 0) {
      coCommFailureDetector =
          new CommFailureDetector(Configuration.getString("/database/ping-table", "Ping"), liPingDelay, coSyncLock);
      coCommFailureDetector.start();
    } else {
      coCommFailureDetector = null;
    }
  }

  /**
   * Releases the idle connections, which sit in caoPool from ciIndex up to ciActualCapacity, then
   * every handed-out connection, and finally clears the pool. The detector calls it while holding
   * coSyncLock.
   */
  public synchronized void close() throws SQLException {
    for (int i = ciIndex; i < ciActualCapacity; ++i) {
      ((IDBPoolConnection) caoPool[i]).release();
    }
    // Each release removes from coLockedObjects, so a copy is iterated.
    final Iterator<IDBPoolConnection> loIt = new ArrayList<IDBPoolConnection>(coLockedObjects).iterator();
    while (loIt.hasNext()) {
      loIt.next().release();
    }
    clear();
  }

  @Override
  protected Object createPoolObject() {
    try {
      if (coNewDBPoolConnectionHandler == null) {
        return DBPoolConnectionHandler.createConnection(this, DriverManager.getConnection(cSURL, cSLogin, cSPassword));
      } else {
        return DBPoolConnectionHandler.createConnection(this, DriverManager.getConnection(cSURL, cSLogin, cSPassword),
            coNewDBPoolConnectionHandler);
      }
    } catch (SQLException leSQL) {
      throw new RuntimeException(leSQL);
    }
  }

  public String getName() {
    return cSName;
  }

  /**
   * Hands out a connection. It fails at once while the detector reports a lost link, counts every
   * request that gets past that check, and counts exhausted-pool failures separately.
   */
  public IDBPoolConnection getConnection() throws SQLException {
    if (coCommFailureDetector != null && coCommFailureDetector.cbCommFailure) {
      throw new SQLException(Resources.getString(DBPool.class, "error_io"));
    }
    synchronized (this) {
      // Counted before acquiring, so requests that end in an overflow error are included in
      // getNbRequest.
      ++clNbRequest;
    }
    IDBPoolConnection loConnection;
    try {
      // A RuntimeException that does not wrap an SQLException is turned into a null result, so it
      // is counted and reported as an overflow.
      loConnection = (IDBPoolConnection) acquire();
    } catch (RuntimeException lePb) {
      if (lePb.getCause() instanceof SQLException) {
        throw (SQLException) lePb.getCause();
      }
      loConnection = null;
    }
    // A null result from acquire is reported as pool overflow and increments the failure counter
    // read by getNbFailures.
    if (loConnection == null) {
      synchronized (this) {
        ++ciNbFailures;
      }
      throw new SQLException(Resources.getString(DBPool.class, "error_pool_overflow"));
    } else if (loConnection.isClosed()) {
      // The closed connection gives its handed-out place to its replacement, whose close then
      // frees the slot; when no replacement can be opened, the slot is freed at once.
      final IDBPoolConnection loClosed = loConnection;
      // If opening the replacement fails, the closed connection is released back to the base pool
      // and the original SQLException is rethrown.
      try {
        loConnection = (IDBPoolConnection) createPoolObject();
      } catch (RuntimeException lePb) {
        release(loClosed);
        if (lePb.getCause() instanceof SQLException) {
          throw (SQLException) lePb.getCause();
        } else {
          throw lePb;
        }
      }
      synchronized (coSyncLock) {
        // The swap happens under coSyncLock, so that close and diagnose, which walk the handed-out
        // set, see either the old connection or the new one, never both.
        coLockedObjects.remove(loClosed);
        coLockedObjects.add(loConnection);
      }
    }
    // lock() is called on whichever connection is returned, the replacement included.
    loConnection.lock();
    return loConnection;
  }

  @Override
  protected void release(IDBPoolConnection poConnection) {
    super.release(poConnection);
  }

  public int getNbFailures() {
    return ciNbFailures;
  }

  public void resetNbFailures() {
    ciNbFailures = 0;
  }

  public long getNbRequest() {
    return clNbRequest;
  }

	/**
	 * ciIndex counts handed-out slots, since close and diagnose treat the slots from ciIndex
	 * upward as idle.
	 */
	public int getNbLocked() {
			return ciIndex;
  }

  /**
   * False only while a running detector has flagged a lost link. Without a detector, the pool
   * always reports valid.
   */
  public boolean isValid() {
    return !(coCommFailureDetector != null && coCommFailureDetector.cbCommFailure);
  }

  /**
   * Returns an empty list while a lost link is flagged, because the connections are being torn
   * down then.
   */
  public List<StateInfos> diagnose() {
    List<StateInfos> loDiagnostic = new ArrayList<StateInfos>();

    if (coCommFailureDetector != null && coCommFailureDetector.cbCommFailure) {
      return loDiagnostic;
    }

		// Handed-out connections are read from coLockedObjects and idle ones from caoPool, both
		// under the same lock the detector holds while rebuilding.
		synchronized (coSyncLock) {
			final Iterator<IDBPoolConnection> loIt = coLockedObjects.iterator();
			while (loIt.hasNext()) {
				loDiagnostic.add(loIt.next().getDiagnostic());
			}
			for (int i = ciIndex; i < ciActualCapacity; ++i) {
				loDiagnostic.add(((IDBPoolConnection) caoPool[i]).getDiagnostic());
			}
		}
    // Sorting relies on StateInfos being Comparable; the list mixes busy and idle connections
    // before sorting.
    Collections.sort(loDiagnostic);
    return loDiagnostic;
  }

	/**
	 * On the first successful call, borrows one connection through getConnection, so it counts as
	 * a request and can fail with overflow or error_io. The driver and database metadata read from
	 * it are cached; later calls return the same map.
	 */
	public Map<String, Object> getDatabaseInfos() throws SQLException {
		if (coDatabaseInfos == null) {
			IDBPoolConnection loConn = null;
			try {
				loConn = getConnection();
				DatabaseMetaData loMeta = loConn.getMetaData();
				coDatabaseInfos = new HashMap<String, Object>();
        coDatabaseInfos.put("URL", cSURL);
        coDatabaseInfos.put("LOGIN", cSLogin);
				coDatabaseInfos.put("DRIVER_NAME", loMeta.getDriverName());
        coDatabaseInfos.put("DRIVER_MAJOR", new Integer(loMeta.getDriverMajorVersion()));
        coDatabaseInfos.put("DRIVER_MINOR", new Integer(loMeta.getDriverMinorVersion()));
				coDatabaseInfos.put("DRIVER_VERSION", loMeta.getDriverVersion());
				coDatabaseInfos.put("DATABASE_PRODUCT_NAME", loMeta.getDatabaseProductName());
				coDatabaseInfos.put("DATABASE_PRODUCT_MAJOR", new Integer(loMeta.getDatabaseMajorVersion()));
				coDatabaseInfos.put("DATABASE_PRODUCT_MINOR", new Integer(loMeta.getDatabaseMinorVersion()));
				coDatabaseInfos.put("DATABASE_PRODUCT_VERSION", loMeta.getDatabaseProductVersion());
				coDatabaseInfos.put("MAX_CONNECTIONS", new Integer(loMeta.getMaxConnections()));
				coDatabaseInfos.put("MAX_STATEMENTS", new Integer(loMeta.getMaxStatements()));
			} catch (SQLException leSQL) {
				// Reset on failure, so the next call retries instead of returning a partly filled
				// map.
				coDatabaseInfos = null;
				throw leSQL;
			} finally {
				if (loConn != null) {
					// The borrowed connection is closed whether or not reading the metadata
					// succeeded.
					loConn.close();
				}
			}
		}
		return coDatabaseInfos;
	}
  @Override
  protected Object acquire() {
    return super.acquire();
  }
}
