package com.brasanix.vcore.sql;

import java.sql.Statement;
import java.util.List;

/**
 * Cette classe represente les evenements generes lors de l'execution d'une
 * requete SQL.<br>
 * 
 * @see IDBPoolConnection
 */
public class ExecuteEvent extends SQLRequestEvent {

  /**
   * Construit un nouvel evenement correspondant a l'execution de la requete
   * passee en parametre.
   * 
   * @param poSource
   *          la reference sur le Statement source de l'evenement
   * @param pSQuery
   *          la requete SQL ayant provoque cet evenement
   * @param pEExecuteType
   *          le type d'execution ayant provoque cet evenement
   */
  public ExecuteEvent(Statement poSource, String pSQuery,
      EExecutionType pEExecuteType) {
    // Single-query form: the caller supplies the type, and the query becomes a one-element request
    // array.
    super(poSource, pSQuery, pEExecuteType);
  }

  /**
   * Construit un nouvel evenement correspondant a l'execution de la requete
   * suivante :
   * <ul>
   * <li>Tableau: specifie le tableau de requetes destinees a un traitement de
   * batch</li>
   * </ul>
   * 
   * @param poSource
   *          le Statement source de l'evenement
   * @param poBatchQueries
   *          le tableau des requetes ayant ete transmises pour execution
   */
  public ExecuteEvent(Statement poSource, List<String> poBatchQueries) {
    // Batch form: the type is always EXECUTE_BATCH, and the list must be non-null because it is
    // copied at construction.
    super(poSource, poBatchQueries);
  }

}
