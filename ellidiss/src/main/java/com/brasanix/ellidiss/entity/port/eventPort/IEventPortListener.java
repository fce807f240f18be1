package com.brasanix.ellidiss.entity.port.eventPort;

import java.util.EventListener;

/**
 * Port parents are cast to this type when processProperties registers them.
 */
public interface IEventPortListener extends EventListener
{
	/**
	 * Notification : arrival of event port parameter.
	 * @param poEvent
	 */
	public void onEventPort(EventPortEvent poEvent);
}
