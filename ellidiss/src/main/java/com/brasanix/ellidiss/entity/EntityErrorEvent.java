/*
 * Error event carrying the scheduler tick when it was fired and the composed error text.
 */
package com.brasanix.ellidiss.entity;

import java.util.EventObject;

public class EntityErrorEvent extends EventObject {
	static final long serialVersionUID = 0;

	public long clTick = 0;
	public String cSError = "";

	public EntityErrorEvent(IEntity poEntity, long plTick, String pSError) {
		super(poEntity);
		clTick = plTick;
		cSError = pSError;
	}
}
