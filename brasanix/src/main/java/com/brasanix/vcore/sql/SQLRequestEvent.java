package com.brasanix.vcore.sql;

import java.sql.Statement;
import java.util.EventObject;
import java.util.List;

/**Cette classe represente les evenements generes lors de l'execution 
 * d'une requete SQL.<br>
 * 
 * @see IDBPoolConnection
 */
public abstract class SQLRequestEvent extends EventObject {
	
	/**Cette propriete contient le type d'execution associe a cet evenement.<br>
	 * Ce type correspond a une valeur de l'enumerateur EExecutionType.
	 * 
	 * @see EExecutionType
	 */
	private final EExecutionType cEExecuteType;

	/**Cette propriete contient les requetes ayant engendre 
	 * cet event d'execution ou d'erreur.<br>
	 * 
	 * @see #getRequests()
	 */
	private final String[] caSRequests;
	
	/**
	 * Construit un nouvel evenement correspondant a l'execution suivante :
	 * <ul>
	 *   <li>SQuery: la requete SQL ayant provoque cet evenement</li> 
	 *   <li>EExecuteType: le type d'execution associe a cet evenement</li> 
	 * </ul>
	 * 
	 * @param poSource la reference sur le Statement source de l'evenement
	 * @param pSQuery la requete SQL ayant provoque cet evenement
	 * @param pEExecuteType le type d'execution ayant provoque cet evenement
	 */
	protected SQLRequestEvent(Statement poSource, String pSQuery, EExecutionType pEExecuteType) {
		super(poSource);
		this.cEExecuteType = pEExecuteType;
		// A null query is kept as a null element, so the array always has exactly one entry.
		this.caSRequests = new String[] {pSQuery}; 
	}

	/**
	 * Construit un nouvel evenement correspondant a l'execution de la requete suivante :
	 * <ul>
	 *   <li>Tableau: specifie le tableau de requetes destinees a un traitement de batch</li> 
	 * </ul>
	 * 
	 * @param poSource le Statement source de l'evenement
	 * @param poBatchQueries le tableau des requetes ayant ete transmises pour execution
	 */
	protected SQLRequestEvent(Statement poSource, List<String> poBatchQueries) {
		super(poSource);
		// The batch form always reports EXECUTE_BATCH, whatever method triggered it.
		this.cEExecuteType = EExecutionType.EXECUTE_BATCH;
		// A null list throws here. An empty list gives an empty array, and getRequest then throws.
		this.caSRequests = new String[poBatchQueries.size()]; 
		poBatchQueries.toArray(this.caSRequests);
	}

	/**
	 * Retourne le type de commande ayant declenche cet evenement.
	 * @see #cEExecuteType
	 * @return le type de commande SQL ayant ete transmise
	 */
	public EExecutionType getExecutionType() {
		return this.cEExecuteType;
	}
	
	/**Retourne la requete ayant occasionne cet evenement.
	 * 
	 * Dans le cas d'un traitement par lot, la premiere requete du lot est retournee.
	 * @return la requete SQL associee
	 */
	public String getRequest() {
		// Index 0 is the only entry for single queries and the first queued query for batches.
		return this.caSRequests[0];
	}
	
	/**Retourne le tableau des requetes SQL passees parametres de cette commande
	 * Dans le cas d'un traitement hors batch, un tableau a un element est retourne
	 * @return le tableau des requetes SQL associee
	 */
	public String[] getRequests() {
		// The internal array is returned, not a copy. A listener that modifies it changes what
		// later listeners see.
		return this.caSRequests;
	}
}
