package com.brasanix.ellidiss.communication;

import java.util.EventListener;

/** 
 * Interface de gestion des evenements de communications 
 */
public interface ICommunicationListener
extends EventListener 
{
	/** Gestion evenement de communications 
	 * @param poEvent l'evenement emis 
	 */
	public void onMessage(CommunicationEvent poEvent);
}
