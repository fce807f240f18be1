/*
 * Receives error events, each stamped with a tick, from entities.
 */
package com.brasanix.ellidiss.entity;

import java.util.EventListener;

public interface IEntityErrorListener extends EventListener {
	public void onEntityError(EntityErrorEvent poEvent);
}
