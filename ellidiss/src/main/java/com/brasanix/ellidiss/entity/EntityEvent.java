/*
 * Event whose only content is the entity that fired it.
 */
package com.brasanix.ellidiss.entity;

import java.util.EventObject;

public class EntityEvent extends EventObject {
	static final long serialVersionUID = 0;

	public EntityEvent(IEntity poEntity) {
		super(poEntity);
	}

}
