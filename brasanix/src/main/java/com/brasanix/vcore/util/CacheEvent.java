package com.brasanix.vcore.util;

import java.util.EventObject;

//-----------------------------------------------------------------------------
/**
* Describe the content change event notified to registered listeners.
* A single Listener is able to distinguish amongst the different objects
* that can generate a notification event (see getSource()).
*/
public class CacheEvent extends EventObject
{
	/** Event generated upon entry addition. */
	public static final int ENTRY_ADDED = 0;
	/** Event generated upon entry removal. */
	public static final int ENTRY_REMOVED = 1;
	/** Event generated upon expired entry discovered. */
	public static final int ENTRY_EXPIRED = 2;
	/** Expiration time of the entry. */
	private final long clExpiration;
	/** Object linked to the event. */
	private final Object coObject;
	/** Object key. */
	private final Object coKey;
	/** Type of the event. */
	private final int ciMode;

	//-------------------------------------------------------------------------
	/**
	* Constructor.
	*
	* @param poSource source of the event.
	* @param poKey key of the object the event refers to.
	* @param poObject object the event refers to.
	* @param plExpiration expires.
	* @param piMode operation.
	*/
	public CacheEvent(Object poSource, Object poKey, Object poObject, long plExpiration, int piMode)
	{
		// EventObject rejects a null source with IllegalArgumentException, so every event must
		// name its source.
		super(poSource);
		// All fields are final and set only here. The key and object references are stored as
		// given.
		this.clExpiration = plExpiration;
		this.coObject = poObject;
		this.coKey = poKey;
		// piMode is not checked against ENTRY_ADDED, ENTRY_REMOVED or ENTRY_EXPIRED, so
		// getOperation can return any int the creator passed.
		this.ciMode = piMode;
	}

	//-------------------------------------------------------------------------
	/**
	* Returns the operation.
	*
	* @return int
	*/
	public int getOperation()
	{
		return this.ciMode;
	}

	//-------------------------------------------------------------------------
	/**
	* Returns the object.
	*
	* @return Object
	*/
	public Object getObject()
	{
		return this.coObject;
	}

	//-------------------------------------------------------------------------
	/**
	* Returns the key.
	*
	* @return Object
	*/
	public Object getKey()
	{
		return this.coKey;
	}

	//-------------------------------------------------------------------------
	/**
	* Returns the expiration time.
	*
	* @return long
	*/
	public long getExpiration()
	{
		return this.clExpiration;
	}

}
