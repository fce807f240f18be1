package com.brasanix.vcore.sql;

import java.util.EventListener;

/**
 * Cette interface definit les methodes que doivent implementer les classes
 * souhaitant etre notifiees des commandes SQL executees par le PreparedStatement
 * associe a cette interface.<br>
 * 
 * @see IDBPoolConnection
 * @see PreparedStatement#execute()
 * @see PreparedStatement#executeQuery()
 * @see PreparedStatement#executeUpdate()
 */
public interface ConnectionListener extends EventListener {

  /**
   * Methode d'appel effectue lors de la reception d'un evenement specifie par
   * <code>ExecuteEvent</code>.<br>
   * Les classes abonnees au service de notification de cette interface doivent
   * implementer cette methode afin d'effectuer le traitement.
   * 
   * @param poEvent
   *          la reference sur l'evenement ayant ete genere suite a l'execution
   *          d'une commande SQL
   */
  void onExecute(ExecuteEvent poEvent);
}
