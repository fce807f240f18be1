/*
 * Wraps a JDBC connection in a dynamic proxy that implements IDBPoolConnection and records whether
 * it is free, when it was locked and the call stack of that lock. The handler class is chosen
 * once, at class load, from the "/database/cnximpl" setting or the "vcore.dbpool.cnximpl" system
 * property; it falls back to this class when the named class or its (DBPool, Connection)
 * constructor cannot be found. createConnection builds a handler and its proxy, and invoke
 * intercepts the pool methods and close, forwarding every other call to the physical connection.
 * The expected order is lock to take the connection, close to hand it back to the pool, and
 * release to close it for good.
 */
package com.brasanix.vcore.sql;

import com.brasanix.vcore.util.Configuration;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;

/**
 * Cette classe definit un gestionnaire d'objet virtuel proxy sur une connexion.
 * <p>
 * Tous les invocations de methodes sur le proxy sont directement transmises au
 * connecteur physique associe, hormis les methodes propres a
 * <code>IDBPoolConnection</code> ainsi que <code>close()</code>. Ces methodes
 * sont interceptees par le gestionnaire afin d'executer quelques manipulations
 * supplementaires.
 */
public class DBPoolConnectionHandler implements InvocationHandler {
  protected final Connection coConnection;
  private final DBPool coPool;
  private final Throwable coContext;
  /**
   * While the connection is in use, holds the lock timestamp; after close, holds the duration of
   * the last use (locked at 1000 and closed at 1500 gives 500).
   */
  private long clTimeAllocated;
  private boolean cbFree;

  private static final Constructor<? extends DBPoolConnectionHandler> coHandlerImplConstr;
  static {
    String lSHandlerImpl = Configuration.getString("/database/cnximpl");
    if (lSHandlerImpl == null) {
      lSHandlerImpl = System.getProperty("vcore.dbpool.cnximpl");
    }
    Constructor<? extends DBPoolConnectionHandler> loHandlerImplConstr = null;
    if (lSHandlerImpl == null) {
      try {
        loHandlerImplConstr = DBPoolConnectionHandler.class.getDeclaredConstructor(
            DBPool.class, Connection.class);
      } catch (Exception lePb) {
      }
    } else {
      Class<? extends DBPoolConnectionHandler> loHandlerImpl = null;
      try {
        loHandlerImpl = (Class<? extends DBPoolConnectionHandler>) Class.forName(lSHandlerImpl);
      } catch (Exception lePb) {
        // An unknown class name falls back to this class rather than failing class loading.
        loHandlerImpl = DBPoolConnectionHandler.class;
      }
      try {
        loHandlerImplConstr = loHandlerImpl.getDeclaredConstructor(DBPool.class, Connection.class);
      } catch (Exception lePb) {
        try {
          // A configured class without a (DBPool, Connection) constructor also falls back to this
          // class.
          loHandlerImplConstr = DBPoolConnectionHandler.class.getDeclaredConstructor(DBPool.class, Connection.class);
        } catch (Exception leFallbackPb) {
        }
      }
    }
    coHandlerImplConstr = loHandlerImplConstr;
  }

  /**
   * Any reflective failure here, including a missing constructor, reaches the caller as a
   * SQLException carrying only the cause's text.
   */
  static IDBPoolConnection createConnection(DBPool poPool, Connection poConnection) throws SQLException{
    try {
      return (IDBPoolConnection) Proxy.newProxyInstance(IDBPoolConnection.class.getClassLoader(),
              new Class[] {IDBPoolConnection.class}, coHandlerImplConstr.newInstance(poPool, poConnection));
    } catch (Exception lePb) {
      throw new SQLException(lePb.toString());
    }
  }

  static IDBPoolConnection createConnection(DBPool poPool, Connection poConnection, Constructor<? extends DBPoolConnectionHandler> poHandlerConstr) throws SQLException {
    try {
      return (IDBPoolConnection) Proxy.newProxyInstance(IDBPoolConnection.class.getClassLoader(),
              new Class[] {IDBPoolConnection.class}, poHandlerConstr.newInstance(poPool, poConnection));
    } catch (Exception lePb) {
      throw new SQLException(lePb.toString());
    }
  }

  /**
   * Construit une nouvelle instance de gestionnaire pour un objet proxy sur la
   * connexion passee en parametre.
   * 
   * @param poPool
   *          la reference sur le pool connections ayant alloue cette instance
   *          de connection
   * @param poConnection
   *          la reference sur la connection devant etre agregee par le proxy.
   */
  protected DBPoolConnectionHandler(DBPool poPool, Connection poConnection) {
    this.coConnection = poConnection;
    this.coPool = poPool;
    // The Throwable only captures stack traces: it shows the creation site until the first lock
    // refreshes it.
    this.coContext = new Throwable();
    this.clTimeAllocated = 0;
    this.cbFree = true;
  }

  /**
   * @see java.lang.reflect.InvocationHandler#invoke(java.lang.Object,
   *      java.lang.reflect.Method, java.lang.Object[])
   */
  public Object invoke(Object poProxy, Method poMethod, Object[] paoArgs) throws Throwable {
    String lSName = poMethod.getName();
    if ("getTimeLife".equals(lSName)) {
      // While free, returns the last use duration, which is 0 before any lock; while locked,
      // returns the time elapsed since the lock.
      if (this.cbFree) {
        return this.clTimeAllocated;
      } else {
        return new Long(System.currentTimeMillis() - this.clTimeAllocated);
      }
    } else if ("getLockCallStack".equals(lSName)) {
      return this.coContext.getStackTrace();
    } else if ("isFree".equals(lSName)) {
      return this.cbFree;
    } else if ("getDiagnostic".equals(lSName)) {
      // StateInfos calls back through the proxy, so isFree, getTimeLife and getLockCallStack go
      // through this invoke again.
      return new StateInfos((IDBPoolConnection) poProxy);
    } else if ("lock".equals(lSName)) {
      this.cbFree = false;
      this.clTimeAllocated = System.currentTimeMillis();
      this.coContext.fillInStackTrace();
    } else if ("release".equals(lSName)) {
      ((IDBPoolConnection) poProxy).close();
      this.coConnection.close();
    } else if ("close".equals(lSName)) {
      // Only the first close after a lock releases to the pool and computes the duration; further
      // close calls do nothing.
      if (!this.cbFree) {
        this.cbFree = true;
        this.clTimeAllocated = System.currentTimeMillis() - this.clTimeAllocated;
        this.coPool.release((IDBPoolConnection) poProxy);
      }
    } else if ("isAutoCommit".equals(lSName)) {
      return Boolean.valueOf(this.coConnection.getAutoCommit());
    } else if ("equals".equals(lSName) && paoArgs != null && paoArgs.length == 1) {
      // Compares proxies by identity, because forwarding equals would compare the physical
      // connection with the proxy argument.
      return Boolean.valueOf(poProxy == paoArgs[0]);
    } else {
      try {
        return poMethod.invoke(this.coConnection, paoArgs);
      } catch (InvocationTargetException leTarget) {
        // Unwraps the reflective wrapper so that callers see the driver's own exception.
        throw leTarget.getCause();
      }
    }
    // lock, release and close are void, so null is returned for them.
    return null;
  }
}
