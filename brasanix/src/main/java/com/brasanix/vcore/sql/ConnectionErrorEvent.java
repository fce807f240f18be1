package com.brasanix.vcore.sql;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

/**
 * Cette classe represente les evenements generes lors de l'execution d'une
 * requete SQL provoquant une erreur.<br>
 * 
 * @see IDBPoolConnection
 */
public class ConnectionErrorEvent extends SQLRequestEvent {

  /** Cette propriete contient l'exception associe a cet evenement */
  private final SQLException ceError;

  /**
   * Construit un nouvel evenement correspondant a l'execution de la requete
   * passee en parametre.
   * 
   * @param poSource
   *          la reference sur le Statement source de l'erreur
   * @param pSSQL
   *          la requete SQL ayant provoque cet evenement
   * @param pEExecuteType
   *          le type d'execution ayant provoque cet evenement
   * @param peSQLException
   *          l'exception associee a cet evenement
   */
  public ConnectionErrorEvent(Statement poSource, String pSSQL,
      EExecutionType pEExecuteType, SQLException peSQLException) {
    // The execution type and query are kept by the parent as a one-element request array.
    super(poSource, pSSQL, pEExecuteType);
    // Stored as given with no null check, so a null exception is returned as null by getError.
    this.ceError = peSQLException;
  }

  /**
   * Construit un nouvel evenement correspondant a l'execution de la requete
   * suivante :
   * <ul>
   * <li>Tableau: specifie le tableau de requetes destinees a un traitement de
   * batch</li>
   * <li>SQLException: une reference sur exception SQLException survenue</li>
   * </ul>
   * 
   * @param poSource
   *          le Statement source de l'erreur
   * @param poBatchQueries
   *          le tableau des requetes ayant ete transmises pour execution
   * @param peSQLException
   *          l'exception survenue suite a l'execution de cet evenement
   */
  public ConnectionErrorEvent(Statement poSource, List<String> poBatchQueries,
      SQLException peSQLException) {
    // Batch form: the parent forces the type to EXECUTE_BATCH and copies the list into an array.
    // Later changes to the list do not reach the event.
    super(poSource, poBatchQueries);
    this.ceError = peSQLException;
  }

  /**
   * Retourne la reference sur l'exception ayant ete declenchee suite a cette
   * erreur.
   * 
   * @return la reference sur l'exception declenchee par l'erreur
   */
  public SQLException getError() {
    return ceError;
  }
}
