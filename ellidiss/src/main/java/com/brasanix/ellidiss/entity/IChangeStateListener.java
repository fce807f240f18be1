/*
 * Receives both state changes from fireChangeState and free-text messages from fireMessage.
 */
package com.brasanix.ellidiss.entity;

import java.util.EventListener;

public interface IChangeStateListener extends EventListener {
	public void changeState(ChangeStateEvent poEvent);
	public void sendMessage(MessageEvent poEvent);
}
