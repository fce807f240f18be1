package com.brasanix.ellidiss.communication;

import java.io.IOException;

/** Interface de gestion des communication  */
public interface ICommunicationChannel
{
	
	/** Demarrage de la communication */
	public void startCommunication();
	
	/** Envoi d'un message 
	 * @param pSMessage String le message a emettre 
	 *
	 */
	public void writeMessage(String pSMessage)
	throws IOException;

	/** Ajouter a la liste des listeners
	 * @param poListener l'interface de gestion des messages durant les communications
	 */
	public void addCommunicationListener(ICommunicationListener poListener);
	
	/** Enlever de la liste de listener
	 * @param poListener interface de gestion des messages durant les communications 
	 */
    public void removeCommunicationListener(ICommunicationListener poListener);
   
}
