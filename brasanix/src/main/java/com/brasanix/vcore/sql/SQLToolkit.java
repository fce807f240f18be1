package com.brasanix.vcore.sql;

/**
 * Cette classe definit une boite a outils SQL non instanciable.
 */
final public class SQLToolkit {

	/**
	 * Constructeur prive : cette classe ne doit pas etre instanciee.
	 */
	private SQLToolkit() {
	}
}
