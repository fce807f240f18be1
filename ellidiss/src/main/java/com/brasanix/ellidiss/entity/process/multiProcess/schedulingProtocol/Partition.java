package com.brasanix.ellidiss.entity.process.multiProcess.schedulingProtocol;

import com.brasanix.ellidiss.PluginInstance;
import com.brasanix.ellidiss.VirtualMachine;
import com.brasanix.ellidiss.entity.Entity;
import com.brasanix.ellidiss.entity.process.Process;
import com.brasanix.ellidiss.entity.process.schedulingProtocol.ISchedulingProtocol;
import com.brasanix.vagent.ExecUnit;
import com.brasanix.vagent.IInternalData;
import com.brasanix.vagent.Scheduler;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Same tick bracketing as Global, but both units do nothing while no multi-process is bound.
 */
public class Partition extends PluginInstance implements ISchedulingProtocol, IInternalData {
	
	//Process affecte au protocole	
	public Process			coMultiProcess	= null;
	
	/**
	 * execUnit de debut du protocole
	 */
	private ExecUnit coBeginExecUnit = new ExecUnit()
	{
		public void run()
		{
			// With no process bound, the unit returns quietly instead of failing and logging.
			if(coMultiProcess != null)
			{
				try
				{
					//Debut d'un tick
					if(Entity.getRoot().equals(coMultiProcess.getParent().getParent()))
					{
						// The banner prints only when the multi-process's grandparent is the root
						// entity. Here the process id comes before the tick number.
						System.out.println("_________________________________________________________");
						System.out.println("Tick : "+coMultiProcess.getId()+" "+Scheduler.getScheduler().getCurrentTick());
					}
					if(VirtualMachine.getInstance().getDisplayExecUnit())System.out.println(" MultiProcess begin (Partition): "+coMultiProcess.getName());
					// An exception from beginTick is logged and stays inside run().
					coMultiProcess.beginTick();
				}
				catch(Exception e)
				{
					Logger.getLogger("ellidiss").log(Level.SEVERE,"Begin ExeUnit error Partition MultiProcess : "+coMultiProcess.getName(),e);
				}
			}
		}
	};
	
	/**
	 * execUnit de la fin du protocole
	 */
	private ExecUnit	coEndExecUnit	= new ExecUnit()
										{
											public void run()
											{
												if(coMultiProcess != null)
												{
													try
													{	
														//Fin d'un tick
														coMultiProcess.endTick();
														if(VirtualMachine.getInstance().getDisplayExecUnit())System.out.println(" MultiProcess end (Partition): "+coMultiProcess.getName());
													}
													catch(Exception e)
													{
														Logger.getLogger("ellidiss").log(Level.SEVERE, "End ExeUnit error Partition MultiProcess : " + coMultiProcess.getName(), e);
													}
												}
											}
											
										};
	
	public Partition(IPluginDescriptor poDescriptor)
	{
		super(poDescriptor);
		
		// The begin unit takes group 20 and the end unit -20, the same as Global and unlike the 10
		// and -10 of the single-process protocols.
		coBeginExecUnit.setGroup(20);
		coEndExecUnit.setGroup(-20);
	}
	
	public ExecUnit getBeginExecUnit()
	{
		return coBeginExecUnit;
	}
	
	public ExecUnit getEndExecUnit()
	{
		return coEndExecUnit;
	}
	
	/**
	 * Fonction qui retourne une copie du protocol 
	 * <p>
	 * @return Partition. Le clone du protocole
	 */
	public Partition clone()
	{
		return null;
	}
	
	/**
	 * Lance la simulation du protocol (fonction appele avant l'initialisation de la simulation)
	 */
	public void start()
	{
		coEndExecUnit.setSuspended(false);
		coBeginExecUnit.setSuspended(false);
	}
	
	/**
	 * Arrete la simulation du protocol (fonction appele apres l'arret de la simulation)
	 */
	public void stop()
	{
		coEndExecUnit.setSuspended(true);
		coBeginExecUnit.setSuspended(true);
	}
	
	/**
	 * Lie le protocol a un Process si cela a ete possible (appele avant la fonction start)
	 * @param poProcess Un Process
	 */
	public void setProcess(Process poProcess)
	{
		// A null argument is ignored and any earlier binding is kept.
		if(poProcess!=null){coMultiProcess=poProcess;}
	}
}
