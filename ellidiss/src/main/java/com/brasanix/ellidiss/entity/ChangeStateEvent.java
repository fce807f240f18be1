/*
 * State-transition event: carries the scheduler tick when it was fired, the old and new state
 * texts, and an optional message that may be null.
 */
package com.brasanix.ellidiss.entity;

import java.util.EventObject;

public class ChangeStateEvent extends EventObject {
	static final long serialVersionUID = 0;

	public long clTick = 0;
	public String cSOldState = "";
	public String cSNewState = "";
	public String cSMessage = null;

	public ChangeStateEvent(Entity poEntity, long plTick, String pSOldState, String pSNewState, String pSMessage) {
		super(poEntity);
		clTick = plTick;
		cSOldState = pSOldState;
		cSNewState = pSNewState;
		cSMessage = pSMessage;
	}
}
