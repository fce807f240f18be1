package com.brasanix.vcore.sql;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Cette interface definit une connexion, capable d'indiquer son état
 * (libre/utilisée) ainsi que le temps écoulé depuis la dernière
 * allocation. Elle définit les méthodes permettant l'allocation et l'utilisation
 * de la connexion (lock(), release() etc...)
 */
public interface IDBPoolConnection extends Connection {

  /**
   * Retourne l'état de validation automatique de la connexion
   * 
   * @return l'état de validation automatique de la connexion physique
   */
  boolean isAutoCommit();

  /**
   * Cette fonction retourne la durée de vie de la connexion, c'est-à-dire le
   * temps écoulé depuis sa dernière acquisition.
   * 
   * @return le temps écoulé depuis la dernière acquisition de cette connexion
   *         par la méthode lock
   */
  long getTimeLife();

  /**
   * Cette fonction retourne la pile d'appel à l'endroit du lock (soit à
   * l'allocation, soit à la création se cette connexion)
   * 
   * @return le tableau d'éléments de la pile contenant les informations
   *         stockées par ledit élément de cette pile (voir la classe
   *         StackTraceElement)
   */
  StackTraceElement[] getLockCallStack();

  /**
   * Cette fonction indique si la connexion est libre ou utilisée.
   * 
   * @return true si la connexion est une connexion libre, false dans le cas
   *         d'une connexion utilisée.
   */
  boolean isFree();

  /**
   * Cette fonction retourne un objet StateInfos (voir la classe StateInfos). Cet
   * objet comporte les informations importantes concernant cette connexion
   * comme son identité, son état, son temps de vie et son statut.
   * 
   * @return l'objet StateInfos
   */
  StateInfos getDiagnostic();

  /**
   * Cette fonction réserve la connexion : elle est marquée comme utilisée, et
   * la date ainsi que la pile d'appel de l'acquisition sont mémorisées.
   */
  void lock();

  /**
   * Cette fonction libère la connexion. Le fait de la libérer entraîne la
   * fermeture de la connexion physique qui avait été associée à cette instance,
   * qui deviendra ainsi inutilisable.
   * 
   * @throws SQLException
   *           si la fermeture de la connexion physique échoue
   */
  void release() throws SQLException;
}
