/*
 * Free-text message event; unlike state-change events, it carries no tick.
 */
package com.brasanix.ellidiss.entity;

import java.util.EventObject;

public class MessageEvent extends EventObject {
	static final long serialVersionUID = 0;

	public String cSMessage = "";

	public MessageEvent(Entity poEntity, String pSMessage) {
		super(poEntity);
		cSMessage = pSMessage;
	}
}
