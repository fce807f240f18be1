package com.brasanix.vcore.sql;

import java.util.EventListener;

/**
 * Cette interface definit les methodes que doivent implementer les classes
 * souhaitant etre notifiees de la levee d'une exception
 * <code>SQLException</code> lors de l'execution d'une requete SQL.<br>
 * 
 * @see IDBPoolConnection
 * @see PreparedStatement#execute()
 * @see PreparedStatement#executeQuery()
 * @see PreparedStatement#executeUpdate()
 */
public interface ConnectionErrorListener extends EventListener {

  /**
   * Methode d'appel effectue lors de la reception d'un evenement specifie par
   * <code>ConnectionErrorEvent</code>.<br>
   * Les classes abonnees au service de notification de cette interface doivent
   * implementer cette methode afin d'effectuer le traitement.
   * 
   * @param poEvent
   *          la reference sur l'evenement ayant ete genere suite a l'execution
   *          d'une commande SQL declenchant une SQLException
   */
  void onConnectionError(ConnectionErrorEvent poEvent);
}
