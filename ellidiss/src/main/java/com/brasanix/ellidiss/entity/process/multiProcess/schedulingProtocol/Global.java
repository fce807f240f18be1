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
 * Brackets each simulation tick of the bound multi-process with a begin unit that calls beginTick
 * and an end unit that calls endTick.
 */
public class Global extends PluginInstance implements ISchedulingProtocol, IInternalData {
	
	//Process affecte au protocole	
	public Process			coProcess	= null;
	
	/**
	 * execUnit de debut du protocole
	 */
	private ExecUnit coBeginExecUnit = new ExecUnit()
	{
		public void run()
		{
			try
			{
				//Debut d'un tick
				if(Entity.getRoot().equals(coProcess.getParent()))
				{
					// The separator and tick banner print only when the process sits directly
					// under the root entity, so nested processes do not print it again.
					System.out.println("_________________________________________________________");
					System.out.println("Tick : "+Scheduler.getScheduler().getCurrentTick()+" "+coProcess.getId());
				}
				if(VirtualMachine.getInstance().getDisplayExecUnit())System.out.println(" MultiProcess begin (Global): "+coProcess.getName());
				// An exception from beginTick is logged and stays inside run(), so it never
				// reaches the scheduler.
				coProcess.beginTick();
			}
			catch(Exception e)
			{
				Logger.getLogger("ellidiss").log(Level.SEVERE,"Begin ExeUnit error Global  MultiProcess : "+coProcess.getName(),e);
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
												try
												{	
													//Fin d'un tick
													coProcess.endTick();
													if(VirtualMachine.getInstance().getDisplayExecUnit())System.out.println(" MultiProcess end (Global): "+coProcess.getName());
												}
												catch(Exception e)
												{
													Logger.getLogger("ellidiss").log(Level.SEVERE, "End ExeUnit error Global MultiProcess : " + coProcess.getName(), e);
												}
											}
											
										};
	
	public Global(IPluginDescriptor poDescriptor)
	{
		super(poDescriptor);
		
		// The begin unit takes group 20 and the end unit -20. The single-process protocols use 10
		// and -10, so these values keep this protocol's units apart from process-level ones.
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
	 * @return Global. Le clone du protocole
	 */
	public Global clone()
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
		if(poProcess!=null){coProcess=poProcess;}
	}
}
