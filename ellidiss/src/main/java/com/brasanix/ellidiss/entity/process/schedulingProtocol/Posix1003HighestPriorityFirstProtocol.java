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
import java.util.Comparator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Keeps the priorities already set on the threads but inverts them in start(), so the highest
 * original value becomes 0.
 */
public class Posix1003HighestPriorityFirstProtocol extends PluginInstance implements ISchedulingProtocol, IInternalData {
	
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
					System.out.println("_________________________________________________________");
					System.out.println("Tick "+coProcess.getId()+" : "+Scheduler.getScheduler().getCurrentTick());
				}
				if(VirtualMachine.getInstance().getDisplayExecUnit())System.out.println(" Process begin (Rate_Monotonic_Protocol): "+coProcess.getName());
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
				coProcess.endTick();
				if(VirtualMachine.getInstance().getDisplayExecUnit())System.out.println(" Process end (Rate_Monotonic_Protocol): "+coProcess.getName());
			}
			catch(Exception e)
			{
				Logger.getLogger("ellidiss").log(Level.SEVERE,"End ExeUnit error Rate Monotonic Process : " + coProcess.getName(), e);
			}
		}
		
	};
	
	public Posix1003HighestPriorityFirstProtocol(IPluginDescriptor poDescriptor)
	{
		super(poDescriptor);
		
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
	 * @return Posix1003HighestPriorityFirstProtocol. Le clone du protocole
	 */
	public Posix1003HighestPriorityFirstProtocol clone()
	{
		return null;
	}
	
	/**
	 * Lance la simulation du protocol (fonction appele avant l'initialisation de la simulation)
	 */
	public void start()
	{
		// With no SimpleThread children, the loops below do nothing and only the units are
		// resumed.
		double ldMaxPriority=-Double.MAX_VALUE;
		ArrayList<SimpleThread> loThreads = new ArrayList<SimpleThread>();
		
		//Trouve la priorite maximale des Threads du Process
		for(IEntity loEntity:coProcess.getEntityChildren())
		{
			if(loEntity instanceof SimpleThread)
			{
				ldMaxPriority=Math.max(ldMaxPriority,((SimpleThread)loEntity).getPriority());
				loThreads.add((SimpleThread)loEntity);
			}
		}
		//Inversion des priorite (la plus basse est la plus haute)
		for(int i=0;i<loThreads.size();i++)
		{
			// Each thread gets the maximum minus its own priority. For example, 1,4,9 become
			// 8,5,0. Calling start() a second time would invert the already inverted values,
			// turning 8,5,0 into 0,3,8.
			loThreads.get(i).setPriority(ldMaxPriority-(loThreads.get(i)).getPriority());
		}
		
		// The units are resumed only after the priorities have been inverted, so the first tick
		// sees the new values.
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
		// A null argument is ignored, so start() still needs an earlier non-null binding.
		if(poProcess!=null)
		{
			coProcess=poProcess;
		}
	}
	
	/**
	 * Classe implementant l'interface Comparator<SimpleThread>
	 */
	public class ThreadSortInversePriority implements Comparator<SimpleThread>
	{
		/**
		 * Compare deux SimpleThread par ordre inverse de leurs Priority
		 * @param poThread1 Un premier Thread
		 * @param poThread2 Un second Thread
		 * @return int. Le résultat de la comparaison : (+ => 2>1 ; 0 => 2=1 ;- => 2<1)
		 */
		@Override
		public int compare(SimpleThread poThread1, SimpleThread poThread2)
		{
			// Sorts by descending priority, fractional differences included.
			return Double.compare(poThread2.getPriority(), poThread1.getPriority());
		}
		
	}	
}
