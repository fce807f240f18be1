package com.brasanix.ellidiss.entity.port.eventPort;

import com.brasanix.ellidiss.entity.IEntity;

import java.util.EventObject;

/**
 * Carries a port parameter to listeners. The EventObject source is the port itself, kept apart
 * from its parent and from the sending entity.
 */
public class EventPortEvent extends EventObject
{
	static final long serialVersionUID = 0L;
	/** The entity parent */
	public IEntity coParent = null;
	/** The entity source port */
	public IEntity coSource = null;
	/** The string parameter */
	public String cSParameter = null;

	/**
	 * Create an instance of EventPortEvent
	 * @param poEntity
	 * @param poParent
	 * @param pSParameter
	 * @param poSource
	 */
	public EventPortEvent(IEntity poEntity, IEntity poParent, String pSParameter, IEntity poSource)
	{
		// EventObject throws IllegalArgumentException on a null source, so poEntity must be
		// non-null.
		super(poEntity);
		this.coParent = poParent;
		this.cSParameter = pSParameter;
		this.coSource = poSource;
 	}
}
