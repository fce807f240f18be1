package com.brasanix.vcore.sql;

import com.brasanix.vcore.resources.Resources;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Cette classe definit un utilitaire de tracage des erreurs survenues lors de
 * l'execution des requetes SQL.
 * <p>
 * Elle s'abonne aux evenements generes par les connexions surveillees et
 * journalise les requetes en erreur dans le logger <code>vcore.sql</code>.
 * Les notifications d'execution ne donnent lieu a aucun traitement.
 * 
 * @see ConnectionListener
 * @see ExecuteEvent
 * @see SQLRequestEvent
 */
public class DBPoolStatistics implements ConnectionListener,
    ConnectionErrorListener {

  /**
   * Construit une nouvelle instance de traceur d'interactions SQL.
   */
  public DBPoolStatistics() {
  }

  /**
   * Methode de notification de la survenue d'une erreur lors de l'execution
   * d'une requete SQL.<br>
   * 
   * Les requetes associees a l'evenement sont journalisees avec l'exception
   * survenue.
   * 
   * @param poEvent
   *          la reference sur l'evenement ayant ete genere suite a l'execution
   *          d'une commande SQL declenchant une SQLException
   * @see ConnectionErrorListener#onConnectionError(ConnectionErrorEvent)
   */
  public void onConnectionError(ConnectionErrorEvent poEvent) {
    String[] laSRequests = poEvent.getRequests();

    // Est-ce un batch de requetes
    String lSRequests;
    // Batch requests are joined with newlines, for example ["A", "B"] becomes "A\nB".
    if (laSRequests.length > 1) {
      StringBuilder lSBuffer = new StringBuilder();
      for (int lIQueryCounter = 0; lIQueryCounter < laSRequests.length; lIQueryCounter++) {
        if (lIQueryCounter > 0) {
          lSBuffer.append("\n");
        }
        lSBuffer.append(laSRequests[lIQueryCounter]);
      }
      lSRequests = lSBuffer.toString();
    } else {
      // Expects at least one request. An empty array would throw here.
      lSRequests = laSRequests[0];
    }
    // The resource text is followed directly by the requests, and the exception is attached so its
    // stack trace is logged.
    Logger.getLogger("vcore.sql").log(Level.SEVERE,
        Resources.getString(DBPoolStatistics.class, "sql_error_happened")
            + lSRequests, poEvent.getError());
  }

  /**
   * Methode de notification de l'execution d'une requete SQL.<br>
   * 
   * Aucun traitement n'est effectue.
   * 
   * @param poEvent
   *          la reference sur l'evenement ayant ete genere suite a l'execution
   *          d'une commande SQL
   * @see ConnectionListener#onExecute(ExecuteEvent)
   */
  public void onExecute(ExecuteEvent poEvent) {
  }

}
