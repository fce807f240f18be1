package com.brasanix.vcore.sql;

import java.sql.SQLException;

/**
 * Cette classe represente les donnees associees a une connection.
 * <p>
 * Ces attributs sont publics et non modifiables.
 */
public class StateInfos implements Comparable<StateInfos> {

	/**
	 * Cette propriete contient le nom de cette connexion, dans le format
	 * &lt;[nom complet de la classe]@[System.identityHashCode()]&gt;
	 * 
	 * @see IDBPoolConnection
	 */
	public final String cSName;

	/**
	 * Cette propriete contient information sur la connection. Si elle est à
	 * vrai, la connexion peut être utilisée.
	 * 
	 * @see IDBPoolConnection
	 */
	public final boolean cbIsValid;

	/**
	 * Cette propriete contient information sur la connection. Si elle est à
	 * vrai, la connexion est libre.
	 * 
	 * @see IDBPoolConnection
	 */
	public final boolean cbFree;

	/**
	 * Cette propriété contient la durée de vie de cette connection. Celle-ci
	 * correspond à la différence entre la date de la dernière acquisition et la
	 * date de la dernière libération de la connection.
	 * 
	 * @see IDBPoolConnection
	 */
	public final long clAllocationTime;

	/**
	 * Cette propriété contient le tableau d'éléments de la pile d'appel à
	 * l'endroit du lock (voir la classe StackTraceElement)
	 * 
	 * @see IDBPoolConnection
	 */
	public final StackTraceElement[] caoCallStack;

	/**
	 * Construit une classe de Statistiques pour la connection passée en
	 * paramètre. Cette instance va éxecuter la méthode isFree, getTimeLife et la
	 * méthode getLockCallStack afin d'initialiser ses attributs.
	 * 
	 * @param poConnection
	 *            Référence de la connection à analyser
	 */
	StateInfos(IDBPoolConnection poConnection) {
		// Uses the proxy's class name and identity hash. Identity hashes need not be unique, so
		// two connections can produce the same name.
		this.cSName = poConnection.getClass().getName() + "@" + System.identityHashCode(poConnection);
		boolean lbValid = false;
		// isClosed is forwarded to the physical connection. A failure is treated as invalid rather
		// than propagated.
		try {
			lbValid = !poConnection.isClosed();
		} catch (SQLException peSQL) {
			lbValid = false;
		}
		this.cbIsValid = lbValid;
		// Each value is read through the handler in a separate call.
		this.cbFree = poConnection.isFree();
		// While in use this is the time since lock. When free it is the length of the last
		// allocation, or 0 if the connection was never closed.
		this.clAllocationTime = poConnection.getTimeLife();
		// The stack of the last lock, or of handler creation if the connection was never locked.
		this.caoCallStack = poConnection.getLockCallStack();
	}

	/**
	 * Construit une classe de Statistiques correspondant à une connection avec
	 * les valeurs passée en paramètre.
	 * 
	 * @param pSName
	 *            est le nom de la connection relative à ces stats
	 * @param pbValid
	 *            est l'indicateur de validation de la connection
	 * @param pbFree
	 *            est l'indicatio de la disponibilité de l'instance
	 * @param plTimeAllocated
	 *            est le temps d'allocation de cette instance
	 * @param paoLockCallStack
	 *            est la pile d'appel eventuellement associee si l'instance est
	 *            liee
	 * @see IDBPoolConnection
	 */
	public StateInfos(String pSName, boolean pbValid, boolean pbFree, long plTimeAllocated, StackTraceElement[] paoLockCallStack) {
		this.cSName = pSName;
		this.cbIsValid = pbValid;
		this.cbFree = pbFree;
		this.clAllocationTime = plTimeAllocated;
		// The array is stored as given, so its contents can still change even though the field is
		// final.
		this.caoCallStack = paoLockCallStack;
	}

	/**
	 * Permet de comparer l'identité de deux classes de statistiques de
	 * connections. La véritable comparaison est faite entre les cSName de deux
	 * classes. Cette méthode retourne un entier 
	 * @param poObj
	 *            La classe de statistiques qui sera comparée à this
	 * @return Si le résultat est positif, this est supérieure à la classe
	 *         paramètre, si le résultat est négatif, this est inférieure à la
	 *         classe paramètre, sinon les deux classes sont identiques
	 */
	@Override
	public int compareTo(StateInfos poObj) {
		// Ordering uses the name only, so two snapshots of the same connection compare as 0. A
		// null name throws.
		return this.cSName.compareTo(poObj.cSName);
	}
}
