package com.brasanix.vcore.sql;

/**
 * Cette classe definit le type de requete executee par le PreparedStatement.
 * <p>
 * Les requetes peuvent etre executee par la methode <code>execute()</code>,
 * <code>executeQuery()</code> ou <code>executeUpdate()</code>. Le fait de
 * differencier celles-ci permet un traitement differencie voire un archivage des
 * informations separe des requetes en fonction de leur type.
 * 
 * @see PreparedStatement#execute()
 * @see PreparedStatement#executeQuery()
 * @see PreparedStatement#executeUpdate()
 */

public enum EExecutionType {

  /**
   * EXECUTE associe une requete SQL declenchee a l'aide de la methode
   * <code>execute()</code> d'un PreparedStatement.<br>
   */
  EXECUTE,

  /**
   * EXECUTE_QUERY associe une requete SQL declenchee a l'aide de la methode
   * <code>executeQuery()</code> d'un PreparedStatement.<br>
   */
  EXECUTE_QUERY,

  /**
   * EXECUTE_UPDATE associe une requete SQL declenchee a l'aide de la methode
   * <code>executeUpdate()</code> d'un PreparedStatement.<br>
   */
  EXECUTE_UPDATE,

  /**
   * EXECUTE_BATCH associe une requete SQL declenchee a l'aide de la methode
   * <code>executeBatch()</code> d'un Statement.<br>
   */
  EXECUTE_BATCH;

}
