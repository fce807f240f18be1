package com.brasanix.vcore.sql;

import com.brasanix.vcore.util.Configuration;

import java.sql.Connection;

/**
 * Cette classe definit une connexion surveillee lisant, a sa creation, les
 * options de configuration relatives aux statistiques du pool.
 * 
 * @see DBPoolStatistics
 * @see MonitoredDBPoolConnection
 */
public class StatsDBPoolConnection extends MonitoredDBPoolConnection  {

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
    // The per-pool key falls back to the global key. Example: pool "main" reads
    // "/database/main/enable-stats", defaulting to "/database/enable-stats".
    Configuration.getBoolean(new StringBuilder("/database/").append(poPool.getName()).append("/enable-stats").toString(), Configuration.getBoolean("/database/enable-stats"));
    // Same pattern for error statistics, for example "/database/main/enable-error-stats".
    Configuration.getBoolean(new StringBuilder("/database/").append(poPool.getName()).append("/enable-error-stats").toString(), Configuration.getBoolean("/database/enable-error-stats"));
  }
}
