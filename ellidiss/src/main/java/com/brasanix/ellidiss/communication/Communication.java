package com.brasanix.ellidiss.communication;

import com.brasanix.ellidiss.entity.ChangeStateEvent;
import com.brasanix.ellidiss.entity.Entity;
import com.brasanix.ellidiss.entity.EntityErrorEvent;
import com.brasanix.ellidiss.entity.IChangeStateListener;
import com.brasanix.ellidiss.entity.IEntity;
import com.brasanix.ellidiss.entity.IEntityErrorListener;
import com.brasanix.ellidiss.entity.MessageEvent;
import com.brasanix.ellidiss.entity.device.Device;
import com.brasanix.ellidiss.entity.port.Port;
import com.brasanix.ellidiss.entity.port.dataPort.dataPortIn.DataPortIn;
import com.brasanix.ellidiss.entity.port.eventPort.eventPortIn.EventDataPortIn;
import com.brasanix.ellidiss.entity.port.eventPort.eventPortIn.EventPortIn;
import com.brasanix.ellidiss.entity.port.eventPort.eventPortOut.EventPortOut;
import com.brasanix.ellidiss.entity.thread.SimpleThread;
import com.brasanix.ellidiss.simulator.SimulatorControl;
import com.brasanix.vagent.Scheduler;
import com.brasanix.vcore.util.Configuration;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Gestion des communications 
 */
public class Communication 
implements ICommunicationListener, IEntityErrorListener, IChangeStateListener
{

	/** Multiples canaux de communications */
	protected ArrayList<ICommunicationChannel> coChannels = 
		new ArrayList<ICommunicationChannel>();
	/** envoyer les erreurs  */
	protected boolean cbSendError = false;
	/** envoyer les changements d'etats  */
	protected boolean cbSendState = false;
	/** envoyer les changements d'etats de toutes les entites */
	protected boolean cbSendAllStates = false;
	/** Hashmap des entites pour lesquels on envoie les changements d'etats  */
	protected HashMap<String,Entity> coSendStateEntities = 
		new HashMap<String,Entity>();
	/** Communication unique */
	private static final Communication coCommunication = new Communication();
	
	private Communication()
	{
		
	}
	
	/** Acces a l'instance unique
	 * @return le seul objet de la classe
	 */
	public static Communication getInstance()
	{
		return coCommunication;
	}
	
	/** Ajout d'un canal de communication
	 * @param poChannel le canal
	 */
	public void addChannel(ICommunicationChannel poChannel)
	{
		poChannel.addCommunicationListener(this);
		coChannels.add(poChannel);
	}
	
	/** Debut de la communication */
	public void start()
	{
		for(ICommunicationChannel loChannel : coChannels)
		{
			loChannel.startCommunication();
		}
	}

	/** Envoie d'un message
	 * @param pSMessage le message a envoyer
	 * @throws IOException
	 */
	public void writeMessage(String pSMessage) throws IOException
	{
		// Un canal en erreur n'empeche pas l'envoi sur les suivants
		IOException loError = null;
		for(ICommunicationChannel loChannel : coChannels)
		{
			try
			{
				loChannel.writeMessage(pSMessage);
			}
			catch (IOException e)
			{
				loError = e;
			}
		}
		if(loError != null)
		{
			throw loError;
		}
	}
	
	/** Traitement des erreurs 
	 * 
	 * @see com.brasanix.ellidiss.entity.IEntityErrorListener#onEntityError(com.brasanix.ellidiss.entity.EntityErrorEvent)
	 */
	public void onEntityError(EntityErrorEvent poEvent)
	{
		// Si l'envoie des erreurs est active
		if(cbSendError)
		{
			// Envoyer sur tous les canaux
			for(ICommunicationChannel loChannel : coChannels)
			{
				// On construit le message
				StringBuffer lSMessage = new StringBuffer("SIMULATOR ERROR tick=");
				lSMessage.append(poEvent.clTick).append(" ");
				lSMessage.append(((Entity)poEvent.getSource()).getId()).append(" ");
				lSMessage.append(poEvent.cSError);
				try
				{
					// Ecriture du message
					loChannel.writeMessage(lSMessage.toString());
				}
				// Eviter une boucle d'erreur si un canal s'arrete
				catch (IOException e)
				{}
			}
		}
	}
	
	/** Envoyer les evenements (MessageEvent)
	 */
	public void sendMessage(MessageEvent poEvent)
	{
		// Si l'envoie des changements d'etats est active et
		// si l'entite de l'event est dans la liste des entites a diffuser
		if(cbSendState && (cbSendAllStates ||
				coSendStateEntities.containsKey(((Entity)poEvent.getSource()).getId())))
		{
			// On construit le message
			StringBuffer lSMessage = new StringBuffer("EVENT ");
			lSMessage.append(poEvent.cSMessage).append(" ");
			lSMessage.append(((Entity)poEvent.getSource()).getId());
			// Ecriture du message, sur chaque canal meme si l'un echoue
			try
			{
				writeMessage(lSMessage.toString());
			}
			// Eviter une boucle d'erreur si un canal s'arrete
			catch (IOException e)
			{}
		}
	}
	
	/** Gestion du changement d'etat (Change state)
	 * @see com.brasanix.ellidiss.entity.IChangeStateListener#changeState(com.brasanix.ellidiss.entity.ChangeStateEvent)
	 */
	public void changeState(ChangeStateEvent poEvent)
	{
		// Si l'envoie des changements d'etats est active et
		// si l'entite de l'event est dans la liste des entites a diffuser
		if(cbSendState &&(cbSendAllStates ||
				coSendStateEntities.containsKey(((Entity)poEvent.getSource()).getId())))
		{
			// On construit le message
			StringBuffer lSMessage = new StringBuffer("CHANGE STATE tick=");
			lSMessage.append(poEvent.clTick).append(" ");
			if(poEvent.cSMessage != null)
			{
				lSMessage.append(poEvent.cSMessage).append(" ");
			}
			else
			{
				lSMessage.append(((Entity)poEvent.getSource()).getId()).append(" ");	
			}
			lSMessage.append("[").append(poEvent.cSOldState).append("]").append("->");
			lSMessage.append("[").append(poEvent.cSNewState).append("]");
			
			// Ecriture du message, sur chaque canal meme si l'un echoue
			try
			{
				writeMessage(lSMessage.toString());
			}
			// Eviter une boucle d'erreur si un canal s'arrete    
			catch (IOException e)
			{}
		}
	}
	
	/** Gestion de la communication  
	 * @see com.brasanix.ellidiss.communication.ICommunicationListener#onMessage(com.brasanix.ellidiss.communication.CommunicationEvent)
	 */
	public void onMessage(CommunicationEvent poEvent)
	{
		try
		{
			// Analyse de la commande
			String lSCommandName = "";
			String lSCommandValue = "";
			StringTokenizer st = new StringTokenizer(poEvent.getMessage());
			if(st.hasMoreTokens())
			{
				lSCommandName = st.nextToken();
			}
			if(st.hasMoreTokens())
			{
				lSCommandValue = st.nextToken();
			}
			if("dataport".equals(lSCommandName.toLowerCase()))
			{
				// Recuperation de l'entite designe
				IEntity loEntity = Entity.getEntity(lSCommandValue);
				// Si l'entite recherche a ete trouve
				if (loEntity != null)
				{
					// Lancement du port d'entree de donnee
					if (st.hasMoreTokens() && loEntity instanceof DataPortIn)
					{
						DataPortIn loDataPort = (DataPortIn)loEntity;
						
						loDataPort.fireMessage("JUST_PORT_RECEIVE");
						
						loDataPort.enable(st.nextToken(), null);						
					}
				}
				else
				{
					// Entite inconnue
					writeMessage("Unknown Entity : " + lSCommandValue);
				}
			}
			else if("eventport".equals(lSCommandName.toLowerCase()))
			{
				// Recuperation de l'entite designe
				IEntity loEntity = Entity.getEntity(lSCommandValue);
				// Si l'entite recherche a ete trouve
				if (loEntity != null)
				{
					// port d'evenements avec donnees
					if (loEntity instanceof EventDataPortIn)
					{
						// Lancement du port d'evenement avec donnees
						if (st.hasMoreTokens())
						{
							EventDataPortIn loDataPort = (EventDataPortIn)loEntity;
							loDataPort.fireMessage("JUST_PORT_RECEIVE "+loDataPort.getBufferedParameters().size()+" "+loDataPort.getSizeFifo());
							loDataPort.enable(st.nextToken(), null);	
							loDataPort.fireEventPort();
						}
					}
					// port d'evenements sans donnees entrant
					else if(loEntity instanceof EventPortIn)
					{
						EventPortIn loEventPort = (EventPortIn)loEntity;
						loEventPort.fireMessage("JUST_PORT_RECEIVE " + loEventPort.getBufferedParameters().size()+" "+loEventPort.getSizeFifo());
						loEventPort.enable("!", null);
						loEventPort.fireEventPort();	
					}
					// port d'evenements sans donnees sortant
					else if(loEntity instanceof EventPortOut)
					{
						EventPortOut loEventPort = (EventPortOut)loEntity;
						loEventPort.fireMessage("JUST_PORT_SEND " + loEventPort.getBufferedParameters().size()+" "+loEventPort.getSizeFifo());
						loEventPort.enable("!");
					}
				}
				else
				{
					// Entite inconnue
					writeMessage("Unknown Entity : " + lSCommandValue);
				}
			}
			else if("device".equals(lSCommandName.toLowerCase()))
			{
				// Recuperation de l'entite designe
				IEntity loEntity = Entity.getEntity(lSCommandValue);
				// Si l'entite recherche a ete trouve
				if (loEntity != null && loEntity.getParent() instanceof Device)
				{
					String lSParameter = null;
					// Recuperation eventuelle d'un parametre
					if (st.hasMoreTokens())
					{
						lSParameter = st.nextToken();
					}
					// Lancement de l'activation du port de sortie du device
					loEntity.fireMessage("JUST_DEVICE");
					((Device)loEntity.getParent()).sendToPortOut(loEntity, lSParameter);
				}
				else
				{
					// Entite inconnue
					writeMessage("Unknown Entity or not e Device : " + lSCommandValue);
				}
			}
			// Commandes de controle du simulateur
			else if("simulator".equals(lSCommandName.toLowerCase()))
			{
				if (("p".equals(lSCommandValue.toLowerCase()) ||
						"pause".equals(lSCommandValue.toLowerCase())) && 
						SimulatorControl.getInstance().pause())
				{
					// Message de confirmation
					writeMessage("Pause OK");
				}
				else if (("r".equals(lSCommandValue.toLowerCase()) ||
						"resume".equals(lSCommandValue.toLowerCase())) && 
						SimulatorControl.getInstance().resume())
				{
					// Message de confirmation
					writeMessage("Resume OK");
				}
				else if (("e".equals(lSCommandValue.toLowerCase()) ||
					"exit".equals(lSCommandValue.toLowerCase())))
				{
					// Message de confirmation
					writeMessage("Exit simulator");
					// appel de la methode pour l'arret du simulateur
					SimulatorControl.getInstance().stop();
				}
				else if (("v".equals(lSCommandValue.toLowerCase()) ||
						"version".equals(lSCommandValue.toLowerCase())))
				{
					// Envoie de la version au client
					writeMessage(SimulatorControl.getInstance().getVersion());
				}
				else if (("l".equals(lSCommandValue.toLowerCase()) ||
						"load".equals(lSCommandValue.toLowerCase())))
				{
					if (st.hasMoreTokens())
					{
						String lSLoad = lSCommandName + " " + lSCommandValue + " ";
						String lSFileName = poEvent.getMessage().substring(lSLoad.length());
						System.out.println("load : '" + lSFileName + "'");
						// on charge le nouveau fichier
						if (SimulatorControl.getInstance().loadFile(lSFileName, true))
						{
							// Message de confirmation
							writeMessage("load OK (" + lSFileName + ").");
						}
						else
						{
							// Message d'echec
							writeMessage("load failed (" + lSFileName + ").");						
						}
					}
					else
					{
						// Message d'echec
						writeMessage("load failed : no file to load.");	
					}
				}
				else if (("b".equals(lSCommandValue.toLowerCase()) ||
						"boot".equals(lSCommandValue.toLowerCase())) && 
						SimulatorControl.getInstance().boot())
				{
					// Message de confirmation
					writeMessage("Boot OK");
				}
				else
				{
					// sous-commande inconnue ou refusee
					writeMessage("MARZHIN unknown command or bad command syntax (" + lSCommandName +").");
				}
			}
			// active ou desactive l'envoi des erreurs d'execution
			else if ("send_error".equals(lSCommandName.toLowerCase()))
			{
				if ("on".equals(lSCommandValue.toLowerCase()))
				{
					cbSendError = true;
					// Message de confirmation
					writeMessage("Send errors on");
				}
				else if ("off".equals(lSCommandValue.toLowerCase()))
				{
					cbSendError = false;
					// Message de confirmation
					writeMessage("Send errors off");
				}				
			}
			// active ou desactive l'envoi des changements d'etat
			else if ("send_state".equals(lSCommandName.toLowerCase()))
			{
				if ("on".equals(lSCommandValue.toLowerCase()))
				{
					// Si une entite est specifiee
					if (st.hasMoreTokens())
					{
						cbSendState = true;
						// entite ou type ou all
						String lSValue = st.nextToken();
						
						if ("all".equals(lSValue.toLowerCase()))
						{
							cbSendAllStates = true;
							// Message de confirmation
							writeMessage("Send all state changes on");
						}
						else
						{
							// si une entite est specifiee
							Entity loEntity = Entity.getEntity(lSValue);
							if (loEntity != null)
							{
								coSendStateEntities.put(loEntity.getId(), loEntity);
								// Message de confirmation
								writeMessage("Send state change "+ loEntity.getId() + " on");
							}
							else
							{
								// sinon on recherche toutes les entites qui ont ce type
								HashMap<String,Entity> loEntities =
									Entity.getEntityByType(lSValue);
								if (loEntities.size() != 0)
								{
									coSendStateEntities.putAll(loEntities);
									// Message de confirmation
									writeMessage("Send state changes of '" + lSValue + "'");	
								}
								else
								{
									// Message d'echec, type d'entite inconnu
									cbSendState = false;
									// Message de confirmation
									writeMessage("Send state changes off");
								}
							}
						}
					}
					// sinon simple activation de l'envoi
					else
					{
						cbSendState = true;
						// Message de confirmation
						writeMessage("Send state changes on");
					}
				}
				else if ("off".equals(lSCommandValue.toLowerCase()))
				{
					// Si une entite est specifiee
					if (st.hasMoreTokens())
					{
						String lSValue = st.nextToken();
						
						if ("all".equals(lSValue.toLowerCase()))
						{
							cbSendAllStates = false;
							// Message de confirmation
							writeMessage("Send all state changes off");
						}
						else
						{
							// si une entite est specifiee
							Entity loEntity = Entity.getEntity(lSValue);
							if (loEntity != null)
							{
								coSendStateEntities.remove(loEntity.getId());
								// Message de confirmation
								writeMessage("Send state change "+ loEntity.getId() + " off");
							}
							else
							{
								// sinon on recherche toutes les entites qui ont ce type
								HashMap<String,Entity> loEntities =
									Entity.getEntityByType(lSValue);
								if (loEntities.size() != 0)
								{
									// on supprime toutes les entites
									// pas de message de confirmation
									for (Map.Entry<String, Entity> e : loEntities.entrySet())
									{
										coSendStateEntities.remove(e.getKey());
									}
								}
								else
								{
									// Message d'echec, type d'entite inconnu
									cbSendState = false;
									// Message de confirmation
									writeMessage("Send state changes off");
								}
							}
						}
					}
					else
					{
						cbSendState = false;
						// Message de confirmation
						writeMessage("Send state changes off");
					}
				}
				else
				{
					// valeur inconnue
					writeMessage("MARZHIN unknown command or bad command syntax (" + lSCommandName +").");
				}
			}
			// change le temps entre 2 ticks
			else if ("set_timetick".equals(lSCommandName.toLowerCase()))
			{
				try
				{
					int liTimeBetweenTick = Integer.parseInt(lSCommandValue);
					// Un delai negatif est refuse comme une mauvaise syntaxe
					if(liTimeBetweenTick < 0)
					{
						throw new NumberFormatException(lSCommandValue);
					}
					SimulatorControl.getInstance().setTimeBetweenTick(liTimeBetweenTick);
					// Message de confirmation
					writeMessage("Change time between tick OK : "+liTimeBetweenTick+"ms");
				}
				catch(NumberFormatException e)
				{
					writeMessage("MARZHIN unknown command or bad command syntax (" + lSCommandName +").");
				}
			}
			// exporter le temps entre 2 ticks
			else if("get_timetick".equals(lSCommandName.toLowerCase()))
			{
				writeMessage("time between tick : "+SimulatorControl.getInstance().getTimeBetweenTick()+"ms");
			}
			// Recuperer toutes les proprietes d'une entite 
			else if ("get_entity_all_properties".equals(lSCommandName.toLowerCase()))
			{
				// Recuperation de l'entite demandee
				Entity loEntity = Entity.getEntity(lSCommandValue);
				if(loEntity != null)
				{
					StringBuffer lSMessage = new StringBuffer(lSCommandValue);
					// Recuperation des champs exposes
					for(Field loField : loEntity.getExposedFields())
					{
						// Recuperation du nom du champ
						String lSName =
							loEntity.getFieldName(loField);
						lSMessage.append(" ").append(lSName);
					}
					// Message de confirmation
					writeMessage(lSMessage.toString());
				}
				else
				{
					// Message d'echec, entite inconnu
					writeMessage("No entity found or bad entity name : "+ lSCommandValue);
				}
			}
			// Recuperer la valeur des proprietes demandees d'une entite
			else if ("get_entity_properties".equals(lSCommandName.toLowerCase()))
			{
				// On construit le message
				StringBuffer lSMessage = new StringBuffer("PROPERTIES tick=");
				lSMessage.append(Scheduler.getScheduler().getCurrentTick()).append(" ");
				lSMessage.append(lSCommandValue);
				// Recuperation de l'entite recherchee
				Entity loEntity = Entity.getEntity(lSCommandValue);
				if(loEntity != null)
				{
					boolean lbFind = false;
					// Pour chaque propriete
					while(st.hasMoreTokens())
					{
						String lSPropertyName = st.nextToken();
						String lSValue = loEntity.getExposedFieldValue(lSPropertyName);
						if(lSValue != "")
						{
							lSMessage.append(" ").append(lSPropertyName);
							lSMessage.append(" ").append(lSValue);
							lbFind = true;
						}
					}
					if(!lbFind)
					{
						lSMessage.append(" no property found or bad property name.");
					}
					// Message de confirmation
					writeMessage(lSMessage.toString());
				}			
				else
				{
					// Message d'echec, entite inconnu
					writeMessage("No entity found or bad entity name : " + lSCommandValue);
				}
			}
            // Modifier la valeur des proprietes demandees d'une entite
            else if ("set_entity_property".equals(lSCommandName.toLowerCase()))
            {
                // On construit le message
                StringBuffer lSMessage = new StringBuffer("PROPERTIES tick=");
                lSMessage.append(Scheduler.getScheduler().getCurrentTick()).append(" ");
                lSMessage.append(lSCommandValue);
                // Recuperation de l'entite recherchee
                Entity loEntity = Entity.getEntity(lSCommandValue);
                if(loEntity != null)
                {
                    boolean lbFind = false;
                    String lSPropertyName = "";
                    // Pour chaque propriete
                    while(st.hasMoreTokens())
                    {
                        lSPropertyName = st.nextToken();
                        if (st.hasMoreTokens())
                        {
                            String lSPropertyNewValue = st.nextToken();
                            if("CET".equals(lSPropertyName))
                            {
                                try
                                {
                                    // test si entite est un type 
                                    // TODO Fonctionne pour le type SimpleThread seulement 
                                    if(loEntity instanceof SimpleThread)
                                    {
                                        int liValue = Integer.valueOf(lSPropertyNewValue);
                                        
                                        // on change un entier, le Computation execution temps
                                        if(liValue != 0)
                                        {
                                            SimpleThread loThread = (SimpleThread)loEntity;                                    
                                            loThread.getCurrentCode().setComputeExecutionTime(liValue);
                                            lbFind = true;                                    
                                        }
                                        else
                                        {
                                            lbFind = false;
                                        }
                                    }
                                }
                                catch(Exception e)
                                {
                                    lbFind = false;
                                }
                            }
                            else
                            {
                                Field loField = loEntity.getExposedField(lSPropertyName);
                                if(loField != null)
                                {
                                    // test si le champ recherche est un double
                                    try
                                    {
                                        double ldValue = Double.valueOf(lSPropertyNewValue);
                                        loField.setDouble(loEntity, ldValue);
                                        lbFind = true;
                                    }
                                    catch(Exception e)
                                    {
                                        // test si le champ recherche est un entier
                                        try
                                        {
                                            int liValue = Integer.valueOf(lSPropertyNewValue);
                                            loField.setInt(loEntity, liValue);
                                            lbFind = true;
                                        }
                                        catch(Exception e2)
                                        {
                                            lbFind = false;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    if(!lbFind)
                    {
                        lSMessage.append(" no property found or bad property name or bad value for property : " + lSPropertyName);
                    }
                    // Message de confirmation
                    writeMessage(lSMessage.toString());
                }           
                else
                {
                    // Message d'echec, entite inconnu
                    writeMessage("No entity found or bad entity name : " + lSCommandValue);
                }
            }
			// Modifier le padding de l'affichage texte des entites
			else if("set_text_display_padding".equals(lSCommandName.toLowerCase()))
			{
				try
				{
					int liNewPadding = Integer.parseInt(lSCommandValue);
					Configuration.set("/user/text_display/entity_padding", liNewPadding);
					// Message de confirmation
					writeMessage("display padding modified : "+Configuration.getInt("/user/text_display/entity_padding"));
				}
				catch(NumberFormatException e)
				{
					writeMessage("MARZHIN unknown command or bad command syntax (" + lSCommandName +").");
				}
			}
			// Modifier l'affichage du nom du thread qui s'execute
			else if("set_text_display_exec_unit".equals(lSCommandName.toLowerCase()))
			{
				if("on".equals(lSCommandValue.toLowerCase()))
				{
					Configuration.set("/user/scheduler/display_exec_unit", true);
				}
				if("off".equals(lSCommandValue.toLowerCase()))
				{
					Configuration.set("/user/scheduler/display_exec_unit", false);
				}
				// Message de confirmation
				writeMessage("display exec unit modified : "+Configuration.getBoolean("/user/scheduler/display_exec_unit"));
			}
			// Recuperer la liste des ports 
			else if("get_ports".equals(lSCommandName.toLowerCase()))
			{
				StringBuffer lSMessage = new StringBuffer("PORTS=<r>");
				
				// Pour chaque port on recupere le nom et le type
				for(Map.Entry<String, String> ep : Port.getPorts().entrySet())
				{
					lSMessage.append("<p n='");
					lSMessage.append(ep.getKey()).append("' t='");
					lSMessage.append(ep.getValue()).append("'/>");
				}
				lSMessage.append("</r>");
				// Message de confirmation
				writeMessage(lSMessage.toString());
			}
			// Recuperer la liste des devices
			else if("get_devices".equals(lSCommandName.toLowerCase()))
			{
				StringBuffer lSMessage = new StringBuffer("DEVICES=<r>");
				
				// Pour chaque devices
				for(Map.Entry<String, HashMap<String, String>> e :
					Device.getDevices().entrySet())
				{
					lSMessage.append("<d n='");
					lSMessage.append(e.getKey()).append("'>");
					// Pour chaque port d'un device on recupere le nom et le type
					for(Map.Entry<String, String> ep : e.getValue().entrySet())
					{
						lSMessage.append("<p n='");
						lSMessage.append(ep.getKey()).append("' t='");
						lSMessage.append(ep.getValue()).append("'/>");
					}
					lSMessage.append("</d>");
				}
				lSMessage.append("</r>");
				// Message de confirmation
				writeMessage(lSMessage.toString());
			}
			// sinon
			else
			{
				// envoie message d'erreur
				writeMessage("MARZHIN unknown command or bad command syntax (" + lSCommandName +").");
			}
		}
		// Si une exception arrete tout
		catch (IOException ex)
		{
			System.out.println("COMMUNICATION ERROR : "+ex.getMessage());
		}
	}
}
