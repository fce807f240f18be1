package com.brasanix.ellidiss.entity.process.schedulingProtocol;

import com.brasanix.ellidiss.PluginInstance;
import com.brasanix.ellidiss.entity.IEntity;
import com.brasanix.ellidiss.entity.process.Process;
import com.brasanix.ellidiss.entity.thread.SimpleThread;
import com.brasanix.vagent.ExecUnit;
import com.brasanix.vagent.IInternalData;
import com.brasanix.vagent.Scheduler;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Gives thread priorities when the process is bound: threads are ranked by period, and each
 * thread's deadline is set equal to its period.
 */
public class ConcurrencyControl extends PluginInstance implements ISchedulingProtocol, IInternalData {
	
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
				if(coProcess==null)
					return;
				//Debut d'un tick
				if(coProcess!=null && coProcess.getParent().getEntityChildren().size()==1)
				{
					// The banner prints only when the process is its parent's only child.
					System.out.println("_________________________________________________________");
					System.out.println("Tick "+coProcess.getId()+" : "+Scheduler.getScheduler().getCurrentTick());
				}
				// This line prints on every tick, whatever the display setting that the other
				// protocols check.
				System.out.println(" Process begin (Concurrency_Control_Protocol): "+coProcess.getName());
				coProcess.beginTick();
			}
			catch(Exception e)
			{
				Logger.getLogger("ellidiss").log(Level.SEVERE,
				"Begin ExeUnit error Rate Monotonic Process : " + coProcess.getName(), e);
			}
		}
	};
	
	/**
	 * execUnit de la fin du protocole
	 */
	private ExecUnit coEndExecUnit = new ExecUnit()
	{
		public void run()
		{
			try
			{	
				//Fin d'un tick
				if(coProcess==null)
					return;
				coProcess.endTick();
				System.out.println(" Process end (Concurrency_Control_Protocol): "+coProcess.getName());
			}
			catch(Exception e)
			{
				Logger.getLogger("ellidiss").log(Level.SEVERE,
					"End ExeUnit error Rate Monotonic Process : " + coProcess.getName(), e);
			}
		}
		
	};
	
	public ConcurrencyControl(IPluginDescriptor poDescriptor) {
		super(poDescriptor);
		
		// The begin unit takes group 10 and the end unit -10, the same pair as the other
		// single-process protocols.
		coBeginExecUnit.setGroup(10);
		coEndExecUnit.setGroup(-10);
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
	 * @return ConcurrencyControl. Le clone du protocole
	 */
	public ConcurrencyControl clone()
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
		int liPriority,piLastPeriod;
		if(poProcess!=null)
		{
			coProcess=poProcess;
			ArrayList<SimpleThread> sortSimpleThread = new ArrayList<SimpleThread>();
			//Recuperation des Threads du Process
			for(IEntity loEntity:coProcess.getEntityChildren())
			{
				if(loEntity instanceof SimpleThread)
				{
					((SimpleThread)loEntity).setDeadline(((SimpleThread)loEntity).getPeriod());
					sortSimpleThread.add(((SimpleThread)loEntity));
				}
			}
			//Trie les Threads par leurs période
			piLastPeriod=-1;
			// Starting the last period at -1 makes the first thread always open a new priority
			// level.
			liPriority=0;
			// Collections.sort is stable, so threads with equal periods keep their child order.
			Collections.sort(sortSimpleThread,new ThreadSortByPeriod());
			for(int i=0;i<sortSimpleThread.size();i++)
			{
				//Affectaction d'un priorité identique si la période est identique
				if(piLastPeriod!=sortSimpleThread.get(i).getPeriod())
				{
					// Threads with equal periods share the index of the first thread in their run,
					// and the next distinct period takes its own index, which leaves gaps. For
					// example, periods 5,5,10,20 give priorities 0,0,2,3.
					liPriority=i;
				}
				sortSimpleThread.get(i).setPriority(liPriority);
				piLastPeriod=sortSimpleThread.get(i).getPeriod();
			}
		}
	}
	
	/**
	 * Classe implementant l'interface Comparator<SimpleThread>
	 */
	private class ThreadSortByPeriod implements Comparator<SimpleThread>
	{
		/**
		 * Compare deux SimpleThread par rapport à la valeur de leurs Period
		 * @param poThread1 Un premier Thread
		 * @param poThread2 Un second Thread
		 * @return int. Le résultat de la comparaison : (+ => 2<1 ; 0 => 2=1 ;- => 2>1)
		 */
		@Override
		public int compare(SimpleThread poThread1, SimpleThread poThread2)
		{
			// Ascending period order: the shortest period sorts first and gets priority 0.
			return (poThread1.getPeriod()-poThread2.getPeriod());
		}
		
	}	
}
