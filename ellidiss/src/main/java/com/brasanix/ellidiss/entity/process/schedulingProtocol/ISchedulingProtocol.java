package com.brasanix.ellidiss.entity.process.schedulingProtocol;

import com.brasanix.ellidiss.IPluginInstance;
import com.brasanix.ellidiss.entity.process.Process;
import com.brasanix.ellidiss.spi.ISchedulingProtocolDescriptor;
import com.brasanix.vagent.ExecUnit;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;

/**
 *  L'interface ISchedulingProtocol permet de declarer des plugins qui gerent l'ordonnancement des threads d'un Process à simuler.
 */

public interface ISchedulingProtocol extends IPluginInstance
{
	/**
	 * Le  type de descriptor
	 */
	public static final Class < ? extends IPluginDescriptor > DESCRIPTOR_TYPE = ISchedulingProtocolDescriptor.class;
	
	/**
	 * Retourne l'execUnit de debut du protocole
	 * <p>
	 * 
	 * @return execUnit de debut de protocole
	 */
	public abstract ExecUnit getBeginExecUnit();
	
	/**
	 * Retourne l'execUnit de fin du protocole
	 * <p>
	 * 
	 * @return execUnit de fin de protocole
	 */
	public abstract ExecUnit getEndExecUnit();
	
	/**
	 * Lie le protocol a un Process si cela a ete possible (appele avant la fonction start)
	 * 
	 * @param poProcess
	 *            Un Process
	 */
	public abstract void setProcess(Process poProcess);
	
	/**
	 * Lance la simulation du protocol (fonction appele avant l'initialisation de la simulation)
	 */
	public abstract void start();
	
	/**
	 * Arrete la simulation du protocol (fonction appele apres l'arret de la simulation)
	 */
	public abstract void stop();
	
}
