package com.brasanix.vcore.sql;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

/**
 * Cette classe definit un gestionnaire d'objet virtuel proxy sur un Statement.
 * <p>
 * Tous les invocations de methodes sur le proxy sont directement transmises au
 * Statement physique associe. La seule exception definie depuis java.sql.*
 * correspond a l'une des methodes <code>execute([polymorphe])</code> definies
 * dans Statement.
 * 
 * @see IDBPoolConnection
 * @see ExecuteEvent
 * @see Statement#execute(String)
 * @see Statement#executeQuery(String)
 * @see Statement#executeUpdate(String)
 * @see Statement#executeBatch()
 */
public class MonitoredStatementHandler implements InvocationHandler {

	/**
	 * Contient le statement associe a ce gestionnaire.
	 */
	protected final Statement coStatement;

	/**
	 * Contient la reference sur la connexion source du statement associe a ce
	 * gestionnaire.
	 */
	protected final MonitoredDBPoolConnection coConnection;

	/**
	 * Contient le proxy de la connexion source, retourne par getConnection.
	 */
	protected final IDBPoolConnection coConnectionProxy;

	/**
	 * Contient le tableau des requetes associees a une execution par batch de
	 * requete.
	 * <p>
	 * Cette propriete est alimentee sur l'appel de la commande
	 * <code>addBatch</code> puis est remise a <code>null</code> suite a
	 * la remise a zero du batch.
	 */
	protected ArrayList<String> coBatchQueries;

	/**
	 * Construit une nouvelle instance de gestionnaire pour un objet proxy sur le
	 * Statement passe en parametre.
	 * 
	 * @param poConnection
	 *            la reference sur la connexion source du statement associe a ce
	 *            gestionnaire
	 * @param poConnectionProxy
	 *            le proxy de la connexion source, retourne par getConnection
	 * @param poStatement
	 *            la reference sur le statement devant etre agregee par le proxy.
	 */
	public MonitoredStatementHandler(MonitoredDBPoolConnection poConnection,
			IDBPoolConnection poConnectionProxy, Statement poStatement) {
		this.coStatement = poStatement;
		this.coConnection = poConnection;
		this.coConnectionProxy = poConnectionProxy;
	}

	/**
	 * @see java.lang.reflect.InvocationHandler#invoke(java.lang.Object,
	 *      java.lang.reflect.Method, java.lang.Object[])
	 */
	@Override
	public Object invoke(Object poProxy, Method poMethod, Object[] paoArgs)
			throws Throwable {

		// Execution sur un statement ?
		String lSName = poMethod.getName();
		// Every Statement execute overload takes the SQL as its first argument, which is read
		// below.
		if ("execute".equals(lSName) || "executeUpdate".equals(lSName)
				|| "executeQuery".equals(lSName)) {

			// Type d'execution
			EExecutionType lEEvent = null;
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
					// Fired only after success. A listener exception still propagates to the
					// caller even though the statement ran.
					this.coConnection.fireConnectionEvent(new ExecuteEvent(this.coStatement, (String) paoArgs[0], lEEvent));
				}

				// Retourner le resultat
				return loResult;
			} catch (InvocationTargetException leTarget) {
				Throwable leCause = leTarget.getCause();

				// Declenchement des erreurs...
				if ((leCause instanceof SQLException)
						&& this.coConnection.isConnectionErrorListening()) {
					// Only SQLException causes are reported, and the cause is always rethrown
					// unchanged.
					this.coConnection.fireConnectionErrorEvent(new ConnectionErrorEvent(this.coStatement, (String) paoArgs[0], lEEvent, (SQLException) leCause));
				}

				// Sortir l'exception..
				throw leCause;
			}
		}
		// Execution d'un batch ?
		else if ("executeBatch".equals(lSName)) {
			try {

				// Execution de la requete
				Object loResult = poMethod.invoke(this.coStatement, paoArgs);
				ArrayList<String> loQueries = this.coBatchQueries;
				this.coBatchQueries = null;

				// Declenchement des ecouteurs
				if (this.coConnection.isConnectionListening()) {
					this.coConnection.fireConnectionEvent(new ExecuteEvent(this.coStatement, loQueries));
				}

				// Retourner le resultat
				return loResult;
			} catch (InvocationTargetException leTarget) {
				Throwable leCause = leTarget.getCause();

				// En cas d'erreur: alimenter le module de suivi dedie
				if ((leCause instanceof SQLException)
						&& this.coConnection.isConnectionErrorListening()) {
					// The batch form fixes the event type to EXECUTE_BATCH and copies the queries
					// recorded so far.
					this.coConnection.fireConnectionErrorEvent(new ConnectionErrorEvent(this.coStatement, this.coBatchQueries, (SQLException) leCause));
				}

				// Declencher l'exception en retour...
				throw leCause;
			}
		} else if ("clearBatch".equals(lSName)) {
			// No return here: after resetting the recorded queries, control falls through and the
			// call is forwarded to the real statement.
			this.coBatchQueries = null;
		} else if ("addBatch".equals(lSName)) {
			// Created lazily on the first addBatch after construction or clearBatch.
			if (this.coBatchQueries == null) {
				this.coBatchQueries = new ArrayList<String>();
			}
			// Records the SQL for events, then falls through so the real statement also receives
			// it.
			if (paoArgs != null && paoArgs.length > 0) {
				this.coBatchQueries.add((String) paoArgs[0]);
			}
		}
		// Obtention de la connexion ?
		else if ("getConnection".equals(lSName)) {
			return this.coConnectionProxy;
		}
		try {
			// Default forwarding, with the reflection wrapper removed so the original exception
			// reaches the caller.
			return poMethod.invoke(this.coStatement, paoArgs);
		} catch (InvocationTargetException leTarget) {
			throw leTarget.getCause();
		}
	}

}
