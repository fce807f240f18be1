/*
 * Receives execution events from an entity; every event carries only its source entity.
 */
package com.brasanix.ellidiss.entity;

import java.util.EventListener;

public interface IEntityListener extends EventListener {
	public void onBeginEntityExecUnit(EntityEvent poEvent);
	public void onEndEntityExecUnit(EntityEvent poEvent);
	public void onEntity(EntityEvent poEvent);
	public void onEntityError(EntityEvent poEvent);
}
