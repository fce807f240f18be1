package com.brasanix.ellidiss.communication;

import java.util.EventObject;

/** 
 * Evenement des communications 
 */
public class CommunicationEvent
extends EventObject
{
	static final long serialVersionUID = 0;
	/** Message emis */
	private final String cSMessage;
	
	/** Constructeur
	 * @param poCommunication Objet communication
	 * @param pSMessage Message emis
	 */
	public CommunicationEvent(ICommunicationChannel poCommunication,String pSMessage)
	{
		super(poCommunication);
		cSMessage = pSMessage;
	}

	/** Recuperation du message emis 
	 * @return le message emis 
	 */
	public String getMessage()
	{
		return cSMessage;
	}
}
