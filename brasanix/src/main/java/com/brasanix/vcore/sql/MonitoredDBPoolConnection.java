package com.brasanix.vcore.sql;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;

import javax.swing.event.EventListenerList;

/**
 * Cette classe represente la connection effective vers la source de donnees
 * physique devant etre exposee par les gestionnaire SQL en termes de
 * connections disponibles.
 * <p>
 * Elle garantit le declenchement des evenements d'execution et d'erreur
 * emis par les <code>Statement</code> et <code>PreparedStatement</code> crees
 * par cette connexion.
 * 
 * @see IDBPoolConnection
 * @see ExecuteEvent
 * @see ConnectionErrorEvent
 */
public class MonitoredDBPoolConnection extends DBPoolConnectionHandler {

  /**
   * Cette propriete indique la necessite de reveiller les ecouteurs
   * d'evenements abonnes en cas d'erreur.<br>
   * Ce flag a pour objectif d'accelerer le traitement en permettant de
   * determiner au plus tot si besoin ou pas de declencher les notifications
   * associees.
   * 
   * @see #addConnectionErrorListener(ConnectionErrorListener)
   * @see #removeConnectionErrorListener(ConnectionErrorListener)
   */
  private boolean cbErrorListenerActivated;

  /**
   * Cette propriete contient la liste des ecouteurs d'evenements sur cette
   * connection.<br>
   * Les evenements geres par cette classe suivants sont transmis aux ecouteurs
   * abonnes:
   * <ul>
   * <li>Execution : l'evenement ExecuteEvent est transmis aux
   * ConnectionListener suite a l'execution d'une commande SQL par l'un des
   * Statement associes a cette connection</li>
   * <li>Erreur : l'evenement ConnectionErrorEvent est transmis aux ecouteurs
   * suite a la survenue d'une exception durant l'execution d'une requete SQL par
   * l'un des Statement associes a cette connection</li>
   * </ul>
   * 
   * @see Statement#execute(String)
   * @see Statement#executeQuery(String)
   * @see Statement#executeUpdate(String)
   * @see PreparedStatement#execute()
   * @see PreparedStatement#executeQuery()
   * @see PreparedStatement#executeUpdate()
   * @see #fireConnectionErrorEvent(ConnectionErrorEvent)
   * @see #fireConnectionEvent(ExecuteEvent)
   * @see #addConnectionErrorListener(ConnectionErrorListener)
   * @see #removeConnectionErrorListener(ConnectionErrorListener)
   */
  protected EventListenerList coListeners;

  /**
   * Cette propriete indique la necessite de reveiller les ecouteurs
   * d'evenements abonnes suite a execution d'une commande SQL.<br>
   * Ce flag a pour objectif d'accelerer le traitement en permettant de
   * determiner au plus tot si besoin ou pas de declencher les notifications
   * associees.
   * 
   * @see #addConnectionListener(ConnectionListener)
   * @see #removeConnectionListener(ConnectionListener)
   */
  private boolean cbRegularListenerActivated;

  /**
   * Construit une nouvelle instance de Connection a partir de la reference
   * passee en parametre.
   * 
   * @param poPool
   *          la reference sur le pool connections ayant alloue cette instance
   *          de connection
   * @param poConnection
   *          la connection JDBC devant etre encapsulee dans la connexion
   */
  @SuppressWarnings("resource")
  MonitoredDBPoolConnection(DBPool poPool, Connection poConnection) {
    super(poPool, poConnection);
    // Each connection has its own listener list, so listeners never span connections.
    this.coListeners = new EventListenerList();
  }

  /**
   * Ajoute la reference passee en parametre a la liste des ecouteurs d'erreurs
   * generees lors de l'execution des requetes associees aux
   * <code>PreparedStatement</code> crees par cette connexion.
   * 
   * @param poListener
   *          la reference sur l'ecouteur devant etre associe
   * @see #coListeners
   */
  public void addConnectionErrorListener(ConnectionErrorListener poListener) {
    // EventListenerList ignores a null listener, but the flag is still set. Firing then simply
    // finds no match.
    this.coListeners.add(ConnectionErrorListener.class, poListener);
    this.cbErrorListenerActivated = true;
  }

  /**
   * Ajoute la reference passee en parametre a la liste des ecouteurs associees
   * aux PreparedStatements crees suite aux executions par cette connexion.<br>
   * Cette methode definit l'indicateur de type d'executions necessitant de
   * reveiller les ecouteurs abonnes.
   * 
   * @param poListener
   *          la reference sur l'ecouteur devant etre associe
   * @see #coListeners
   */
  public void addConnectionListener(ConnectionListener poListener) {
    this.coListeners.add(ConnectionListener.class, poListener);
    this.cbRegularListenerActivated = true;
  }

  /**
   * Supprime la reference passee en parametre de la liste des ecouteurs
   * d'erreurs generees lors de l'execution des requetes associees aux
   * <code>PreparedStatement</code> crees par cette connexion. <br>
   * 
   * @param poListener
   *          la reference sur l'ecouteur devant etre supprime
   * @see #coListeners
   */
  public void removeConnectionErrorListener(ConnectionErrorListener poListener) {
    this.coListeners.remove(ConnectionErrorListener.class, poListener);
    // Recomputed from the count, so removing one of several listeners keeps the others notified.
    // Removing an unknown listener changes nothing.
    this.cbErrorListenerActivated = this.coListeners.getListenerCount(ConnectionErrorListener.class) > 0;
  }

  /**
   * Supprime la reference passee en parametre de la liste des ecouteurs
   * d'evenement abonnes en tant que notifie sur l'execution d'une requete SQL.
   * <br>
   * 
   * @param poListener
   *          la reference sur l'ecouteur devant etre supprime
   * @see #coListeners
   */
  public void removeConnectionListener(ConnectionListener poListener) {
    this.coListeners.remove(ConnectionListener.class, poListener);
    // Same rule as for error listeners: the flag stays true while any execution listener remains.
    this.cbRegularListenerActivated = this.coListeners.getListenerCount(ConnectionListener.class) > 0;
  }

  /**
   * Cette methode transmet l'evenement passe en parametre aux gestionnaires
   * d'evenements abonnes en tant qu'ecouteur d'erreurs lors d'execution de
   * requetes SQL par les PreparedStatement crees a partir de cette connexion.
   * <p>
   * Elle parcourt la liste des ecouteurs abonnes en testant leur classe afin de
   * determiner s'il doivent etre notifies ou pas. La notification ne survient
   * dans ce cas que si le flag{@link #cbErrorListenerActivated} est positionne.
   * 
   * @param poEvent
   *          la reference sur l'evenement ayant ete genere suite a la survenue
   *          d'une erreur declenchee par l'ecouteur
   */
  void fireConnectionErrorEvent(ConnectionErrorEvent poEvent) {

    // Un abonne ? : proceder a la notification
    if (this.cbErrorListenerActivated) {
      // The array holds [class, listener] pairs. add and remove replace it rather than editing it,
      // so changes made during this loop do not affect this pass.
      Object[] laoListeners = this.coListeners.getListenerList();
      // Walks pairs from the end, so the most recently added listener is notified first. An
      // exception from a listener propagates and skips the rest.
      for (int lIConnectionListenerCounter = laoListeners.length - 2; lIConnectionListenerCounter >= 0; lIConnectionListenerCounter -= 2) {

        // Est-ce un ecouteur d'erreurs
        if (laoListeners[lIConnectionListenerCounter] == ConnectionErrorListener.class) {

          // Notifier...
          ((ConnectionErrorListener) laoListeners[lIConnectionListenerCounter + 1]).onConnectionError(poEvent);
        }
      }
    }
  }

  /**
   * Cette methode transmet l'evenement passe en parametre aux gestionnaires
   * d'evenements abonnes en tant qu'ecouteur d'execution de requete SQL par les
   * PreparedStatement crees a partir de cette connexion.
   * <p>
   * Elle parcourt la liste des ecouteurs abonnes en testant leur classe afin de
   * determiner s'il doivent etre notifies ou pas. La notification ne survient
   * dans ce cas que si le flag{@link #cbRegularListenerActivated} est positionne.
   * 
   * @param poEvent
   *          la reference sur l'evenement ayant ete genere suite a l'execution
   *          d'une requete sur un PreparedStatement
   */
  void fireConnectionEvent(ExecuteEvent poEvent) {

    // Un abonne ? : proceder a la notification
    if (this.cbRegularListenerActivated) {
      Object[] laoListeners = this.coListeners.getListenerList();
      // Same pair layout and reverse order as for error listeners.
      for (int lIConnectionListenerCounter = laoListeners.length - 2; lIConnectionListenerCounter >= 0; lIConnectionListenerCounter -= 2) {

        // Est-ce un ecouteur d'execution
        if (laoListeners[lIConnectionListenerCounter] == ConnectionListener.class) {

          // Notifier...
          ((ConnectionListener) laoListeners[lIConnectionListenerCounter + 1]).onExecute(poEvent);
        }
      }
    }
  }

  /**
   * Cette methode retourne vrai si la connection admet au moins une instance
   * d'ecouteur d'evenements d'execution.
   * 
   * @return vrai s'il y a au moins une instance abonnee au service de
   *         notification d'execution
   */
  boolean isConnectionListening() {
    // Read by the statement handlers at each execution, so listeners added after a statement was
    // created still receive its events.
    return this.cbRegularListenerActivated;
  }

  /**
   * Cette methode retourne vrai si la connection admet au moins une instance
   * d'ecouteur d'evenements d'erreurs.
   * 
   * @return vrai s'il y a au moins une instance abonnee au service de
   *         notification d'erreur
   */
  boolean isConnectionErrorListening() {
    return this.cbErrorListenerActivated;
  }

  /**
   * Lorsqu'au moins un ecouteur est abonne, les appels a
   * <code>createStatement</code> et <code>prepareStatement</code> retournent un
   * proxy surveillant le statement cree; les autres appels sont traites par la
   * classe parente.
   */
  @Override
  public Object invoke(Object poProxy, Method poMethod, Object[] paoArgs) throws Throwable {
    String lSMethodName = poMethod.getName();
    try {

      // Appel de createStatement
      if ("createStatement".equals(lSMethodName)) {

        // L'ecoute des evenements est requise ?
        if (this.cbRegularListenerActivated || this.cbErrorListenerActivated) {
          // The proxy implements only Statement, so it cannot be cast to a driver-specific
          // statement class.
          return Proxy.newProxyInstance(Statement.class.getClassLoader(),
              new Class[] { Statement.class }, new MonitoredStatementHandler(
                  this, (IDBPoolConnection) poProxy, (Statement) poMethod.invoke(this.coConnection, paoArgs)));
        }
      }
      // Appel de prepareStatement
      else if ("prepareStatement".equals(lSMethodName)) {

        // L'ecoute des evenements est requise ?
        if (this.cbRegularListenerActivated || this.cbErrorListenerActivated) {
          // Every prepareStatement overload takes the SQL as its first argument, which the handler
          // keeps for its events.
          return Proxy.newProxyInstance(
              PreparedStatement.class.getClassLoader(),
              new Class[] { PreparedStatement.class },
              new MonitoredPreparedStatementHandler(this, (IDBPoolConnection) poProxy,
                  (PreparedStatement) poMethod.invoke(this.coConnection, paoArgs), (String) paoArgs[0]));
        }
      }

      // Execution par defaut
      return super.invoke(poProxy, poMethod, paoArgs);
    } catch (InvocationTargetException leTarget) {
      // Unwraps failures from the reflective calls above so the caller sees the driver exception.
      throw leTarget.getCause();
    }
  }
}
