package com.brasanix.vcore.sql;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Cette classe definit une reference de type objet virtuel proxy sur un
 * PreparedStatement.
 * <p>
 * Tous les invocations de methodes sur le proxy sont directement transmises au
 * statement physique associe. La seule exception definie depuis java.sql.*
 * correspond a l'une des methodes <code>execute([polymorphe])</code> definies
 * dans Statement.
 * 
 * @see IDBPoolConnection
 * @see ExecuteEvent
 * @see Statement#execute(String)
 * @see Statement#executeQuery(String)
 * @see Statement#executeUpdate(String)
 * @see PreparedStatement#execute()
 * @see PreparedStatement#executeQuery()
 * @see PreparedStatement#executeUpdate()
 */
public class MonitoredPreparedStatementHandler extends
		MonitoredStatementHandler {

	/**
	 * Cette propriete contient la commande SQL executee par ce gestionnaire de
	 * Statement.
	 * 
	 * @see ExecuteEvent
	 */
	protected String cSSQL;


	/**
	 * Construit une nouvelle instance de gestionnaire pour un objet proxy sur le
	 * PreparedStatement passe en parametre.
	 * 
	 * @param poConnection
	 *            la reference sur la connexion source du statement associe a ce
	 *            gestionnaire
	 * @param poConnectionProxy
	 *            le proxy de la connexion source, retourne par getConnection
	 * @param poStatement
	 *            la reference sur le statement devant etre agregee par le proxy.
	 * @param pSSQL
	 *            la commande SQL du PreparedStatement
	 */
	public MonitoredPreparedStatementHandler(
			MonitoredDBPoolConnection poConnection, IDBPoolConnection poConnectionProxy,
			PreparedStatement poStatement, String pSSQL) {
		super(poConnection, poConnectionProxy, poStatement);
		this.cSSQL = pSSQL;
	}

	@Override
	public Object invoke(Object poProxy, Method poMethod, Object[] paoArgs)
			throws Throwable {

		// Execution sur un PreparedStatement ? (le proxy transmet null sans argument)
		String lSName = poMethod.getName();
		// The proxy passes null for a no-argument method. Only the parameterless execute methods
		// of PreparedStatement are handled here. The String-argument forms go to the parent, which
		// reports the SQL passed at the call.
		if (paoArgs == null || paoArgs.length == 0) {
			if ("execute".equals(lSName) || "executeUpdate".equals(lSName)
					|| "executeQuery".equals(lSName)) {

				// Type d'execution
				EExecutionType lEEvent = null;
				// execute maps to EXECUTE, executeQuery to EXECUTE_QUERY, and executeUpdate to
				// EXECUTE_UPDATE.
				if ("execute".equals(lSName)) {
					lEEvent = EExecutionType.EXECUTE;
				} else if ("executeQuery".equals(lSName)) {
					lEEvent = EExecutionType.EXECUTE_QUERY;
				} else {
					lEEvent = EExecutionType.EXECUTE_UPDATE;
				}
				try {

					// Execution de la requete
					Object loResult = poMethod.invoke(this.coStatement, paoArgs);

					// Declenchement des ecouteurs
					if (this.coConnection.isConnectionListening()) {
						// Fired only after a successful execution. The event carries the SQL given
						// at prepare time, not the bound parameter values. A listener exception
						// propagates even though the statement already ran.
						this.coConnection.fireConnectionEvent(new ExecuteEvent(
								this.coStatement, this.cSSQL, lEEvent));
					}

					// Retourner le resultat
					return loResult;
				} catch (InvocationTargetException leTarget) {
					Throwable leCause = leTarget.getCause();

					// Declenchement des erreurs...
					if ((leCause instanceof SQLException)
							&& this.coConnection.isConnectionErrorListening()) {
						// Only SQLException causes are reported. Other throwables are rethrown
						// without an event.
						this.coConnection.fireConnectionErrorEvent(new ConnectionErrorEvent(
								this.coStatement, this.cSSQL, lEEvent,
								(SQLException) leCause));
					}

					// Sortir l'exception..
					throw leCause;
				}
			}
		}

		// Execution standard
		return super.invoke(poProxy, poMethod, paoArgs);
	}
}
