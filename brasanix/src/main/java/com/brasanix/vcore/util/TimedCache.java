package com.brasanix.vcore.util;

import java.util.Date;

/**
 * Adds can carry an expiration, given as a Date or a long.
 */
public interface TimedCache<K,V> extends Cache<K,V> {

	/**
	 * @return true if object was added, false otherwise.
	 */
	boolean add(K poKey, V poObject, Date poExpiration);

	/**
	 * @return true if object was added, false otherwise.
	 */
	boolean add(K poKey, V poObject, long plExpiration);
}
