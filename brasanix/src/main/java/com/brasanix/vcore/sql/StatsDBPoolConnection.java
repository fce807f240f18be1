package com.brasanix.vcore.sql;

import com.brasanix.vcore.util.Configuration;

import java.lang.reflect.Method;
import java.sql.Connection;

/**
 * Cette classe definit une connexion surveillee lisant, a sa creation, les
 * options de configuration relatives aux statistiques du pool.
 * 
 * @see DBPoolStatistics
 * @see MonitoredDBPoolConnection
 */
public class StatsDBPoolConnection extends MonitoredDBPoolConnection  {
  private final DBPool coPool;
  private DBPoolStatistics coStats;

  /**
   * Construit une nouvelle instance de Connection a partir de la reference
   * passee en parametre.
   * 
   * @param poPool
   *          la reference sur le pool connections ayant alloue cette instance
   * @param poConnection
   *          la connection JDBC devant etre encapsulee dans la connexion
   * @see DBPoolStatistics
   */
  @SuppressWarnings("resource")
  StatsDBPoolConnection(DBPool poPool, Connection poConnection) {
    super(poPool, poConnection);
    coPool = poPool;
  }

  /**
   * The flags are read at the first lock: the connections that the pool opens in its constructor
   * are made before createInstance gives the pool its name.
   */
  @Override
  public Object invoke(Object poProxy, Method poMethod, Object[] paoArgs) throws Throwable {
    if (coStats == null && "lock".equals(poMethod.getName())) {
      coStats = new DBPoolStatistics();
      // The per-pool key falls back to the global key. Example: pool "main" reads
      // "/database/main/enable-stats", defaulting to "/database/enable-stats".
      if (Configuration.getBoolean(new StringBuilder("/database/").append(coPool.getName()).append("/enable-stats").toString(), Configuration.getBoolean("/database/enable-stats"))) {
        addConnectionListener(coStats);
      }
      // Same pattern for error statistics, for example "/database/main/enable-error-stats".
      if (Configuration.getBoolean(new StringBuilder("/database/").append(coPool.getName()).append("/enable-error-stats").toString(), Configuration.getBoolean("/database/enable-error-stats"))) {
        addConnectionErrorListener(coStats);
      }
    }
    return super.invoke(poProxy, poMethod, paoArgs);
  }
}
