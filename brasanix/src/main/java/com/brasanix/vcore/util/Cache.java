package com.brasanix.vcore.util;

//-----------------------------------------------------------------------------
/**
* Interface describing the methods associated to a cache. Entries are
* stored under a key and can be retrieved, removed or checked for validity.
*/
public interface Cache<K, V>
{
	//-------------------------------------------------------------------------
	/**
	* Removes all the elements of the cache.
	*/
	void clear();

	//-------------------------------------------------------------------------
	/**
	* Adds an object to the cache (add entry).
	*
	* @param poKey key associated to the entry to add
	* @param poValue the <i>Object</i> to be added to the cache.
	* @return <code>true</code> if there was a replacement
	*/
	boolean add(K poKey, V poValue);

	//-------------------------------------------------------------------------
	/**
	* Returns the value associated to a key.
	*
	* @param poKey key associated to the entry to handle
	* @return <i>Object</i>
	*/
	V get(K poKey);

	//-------------------------------------------------------------------------
	/**
	* Removes an existing object from the cache.
	* If the object is not available this is without effect.
	*
	* @param poKey key associated to the entry to remove
	*/
	void remove(K poKey);

	//-------------------------------------------------------------------------
	/**
	* Indicates whether the given object is valid or not (it still is
	* in the cache, i.e. has not expired).
	*
	* @param poKey key associated to the entry to test
	* @return boolean <code>true</code> if object is valid
	*/
	boolean isValid(K poKey);

}
