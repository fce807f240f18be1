package com.brasanix.ellidiss.entity.process.schedulingProtocol;

import com.brasanix.ellidiss.PluginInstance;
import com.brasanix.ellidiss.VirtualMachine;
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
 * Ranks the threads by deadline when the process is bound and gives each its sorted index as its
 * priority. Thread deadlines are used as they stand.
 */
public class DeadlineMonotonic extends PluginInstance implements ISchedulingProtocol, IInternalData {
	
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
				if(coProcess!=null && coProcess.getParent().getEntityChildren().size()==1)
				{
					// The banner prints only when the process is its parent's only child.
					System.out.println("_________________________________________________________");
					System.out.println("Tick "+coProcess.getId()+" : "+Scheduler.getScheduler().getCurrentTick());
				}
				if(coProcess==null) return;
				if(VirtualMachine.getInstance().getDisplayExecUnit())System.out.println(" Process begin (Deadline_Monotonic_Protocol): "+coProcess.getName());
				coProcess.beginTick();
			}
			catch(Exception e)
			{
				Logger.getLogger("ellidiss").log(Level.SEVERE,
				"Begin ExeUnit error Deadline Monotonic Process : " + coProcess.getName(), e);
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
				if(coProcess==null) return;
				coProcess.endTick();
				if(VirtualMachine.getInstance().getDisplayExecUnit())System.out.println(" Process end (Deadline_Monotonic_Protocol): "+coProcess.getName());
			}
			catch(Exception e)
			{
				Logger.getLogger("ellidiss").log(Level.SEVERE,
					"End ExeUnit error Deadline Monotonic Process : " + coProcess.getName(), e);
			}
		}
		
	};
	
	public DeadlineMonotonic(IPluginDescriptor poDescriptor) {
		super(poDescriptor);
		
		// The begin unit takes group 10 and the end unit -10.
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
	 * @return DeadlineMonotonic. Le clone du protocole
	 */
	public DeadlineMonotonic clone()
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
		if(poProcess!=null)
		{
			coProcess=poProcess;
			// Only direct SimpleThread children are collected. Any other children keep their
			// priority.
			ArrayList<SimpleThread> sortSimpleThread = new ArrayList<SimpleThread>();
			//Recuperation des Threads du Process
			for(IEntity loEntity:coProcess.getEntityChildren())
			{
				if(loEntity instanceof SimpleThread)
				{
					sortSimpleThread.add(((SimpleThread)loEntity));
				}
			}
			//Trie les Threads par leurs échéance
			Collections.sort(sortSimpleThread,new ThreadSortByDeadline());
			// Equal deadlines keep child order through the stable sort, but they still get
			// distinct priorities. For example, deadlines 8,3,8 in child order give priorities
			// 1,0,2.
			for(int i=0;i<sortSimpleThread.size();i++)
			{
				sortSimpleThread.get(i).setPriority(i);
			}
		}
	}
	
	/**
	 * Classe implementant l'interface Comparator<SimpleThread>
	 */
	private class ThreadSortByDeadline implements Comparator<SimpleThread>
	{
		/**
		 * Compare deux SimpleThread par rapport à la valeur de leurs Deadline
		 * @param poThread1 Un premier Thread
		 * @param poThread2 Un second Thread
		 * @return int. Le résultat de la comparaison : (+ => 2<1 ; 0 => 2=1 ;- => 2>1)
		 */
		@Override
		public int compare(SimpleThread poThread1, SimpleThread poThread2)
		{
			// Ascending deadline order: the shortest deadline gets priority 0.
			return (poThread1.getDeadline()-poThread2.getDeadline());
		}
		
	}	
}
