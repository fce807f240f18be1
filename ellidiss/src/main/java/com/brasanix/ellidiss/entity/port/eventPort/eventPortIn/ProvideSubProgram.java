package com.brasanix.ellidiss.entity.port.eventPort.eventPortIn;

import com.brasanix.ellidiss.entity.IEntity;
import com.brasanix.ellidiss.entity.port.DequeueProtocol.IDequeueProtocol;
import com.brasanix.ellidiss.entity.port.eventPort.EventPortEvent;
import com.brasanix.ellidiss.entity.port.eventPort.IEventPortListener;
import com.brasanix.ellidiss.entity.port.eventPort.eventPortOut.EventPortOut;
import com.brasanix.ellidiss.entity.thread.EThreadState;
import com.brasanix.ellidiss.entity.thread.SimpleThread;
import com.brasanix.ellidiss.spi.PluginsRegistry;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.xml.sax.SAXException;

/**
 * Provided-subprogram port. An arrival calls into the parent thread, and the call protocol (HSER
 * by default, LSER or ASER) decides how the caller and callee threads switch state.
 */
public class ProvideSubProgram extends EventPortIn
{
	/** The source of the call */
	protected EventPortOut coSource = null;
	/** The mode of call */
	protected String cSSubprogramCallProtocol = "HSER";
	/** The code entry point of subprogram */
	protected String cSCodeEntryPoint = "";

	/**
	 * Create an instance of ProvideSubProgram
	 * @param poDescriptor
	 */
	public ProvideSubProgram(IPluginDescriptor poDescriptor)
	{
		super(poDescriptor);
	}

	public void setSource(EventPortOut poSource)
	{
		coSource = poSource;
	}

	public EventPortOut getSource()
	{
		return coSource;
	}
	
	public String getCodeEntryPoint()
	{
		return cSCodeEntryPoint;
	}
		
	public String getSubprogramCallProtocol()
	{
		return cSSubprogramCallProtocol;
	}
	
	/**
	 * Notify the listeners of a subprogram call on this port
	 */
	public void fireEventPort()
	{
		// The thread's dispatch protocol is notified first. Then every registered event port
		// listener is notified, newest first, with the newest buffered parameter and the caller
		// port.
		super.fireEventPort();
 	    Object[] laoListeners = coEventPortListeners.getListenerList();
		EventPortEvent loEvent = null;
  		for(int i = laoListeners.length - 2; i >= 0; i -= 2)
  		{
			// notify only event port observers
			if(laoListeners[i] == IEventPortListener.class)
			{
   	     		if(loEvent == null)
   	     		{
   	     			// getFirst throws NoSuchElementException if the buffer is empty while a
   	     			// listener is registered.
   	     			String lSParameter = coBufferedParameters.getFirst();
	   	     		loEvent = new EventPortEvent(this, getParent(), lSParameter, coSource);
   	     		}
   	     		((IEventPortListener)laoListeners[i+1]).onEventPort(loEvent);
   			}
  		}
	}

	
	public void endTick()
 	{
 	   	if(coBufferedParameters.size() !=0)
		{
	     	// 1. get the direct parent of this entity, must be a simple-thread
    		IEntity loParent = getParent();
			if(loParent instanceof SimpleThread)
	      	{
		 		SimpleThread loThread = (SimpleThread)loParent;
		 		// Compute the source (must be a simple-thread)
		 		SimpleThread loThreadSource = null;
		 		// The caller thread is known only when the caller port's parent is a SimpleThread.
		 		// Otherwise no caller/callee state switching happens below.
		 		if(coSource != null && (coSource.getParent() != null) && (coSource.getParent() instanceof SimpleThread))
		 			loThreadSource = (SimpleThread)coSource.getParent();
		      	// 2. the thread must be in suspend state
	      	 	if(loThread.getState() == EThreadState.THREAD_STATE_SUSPENDED)
				{
					if(loThread.getDispatchProtocol().dispatch())
					{
						// turn to running
						loThread.setJustDispatch(true);
						// If there is a calling thread and the call is not LSER
						if((loThreadSource != null) && !"LSER".equals(cSSubprogramCallProtocol))
						{
	  					  	loThread.computeExecutionTime();
							// Check the kind of subprogram call
							// Abortable call
							if("ASER".equals(cSSubprogramCallProtocol))
							{
								// if the priority source is higher than the priority destination, preempt the destination
								// else destination is running
								if(loThreadSource.getPriority() > loThread.getPriority())
								{
									loThreadSource.setState(EThreadState.THREAD_STATE_READY);
									loThread.setState(EThreadState.THREAD_STATE_RUNNING);
									// execute the code of the subprogram
									loThread.executeInstruction();
								}
								else
								{
									// destination thread is preempted, i.e. ready
	      							loThread.setState(EThreadState.THREAD_STATE_READY);
									loThreadSource.setState(EThreadState.THREAD_STATE_RUNNING);
									// The call can be canceled, before the execution of code
									// check the requeue
									SimpleThread loThreadToBeExecuted = loThreadSource.getProcess().getThreadToBeExecuted();
									// The caller is set as the process's next thread only when
									// none is set yet.
									if(loThreadToBeExecuted  == null)
										loThreadSource.getProcess().setThreadToBeExecuted(loThreadSource);
								}
	      						loThreadSource.fireChangeState();
								loThreadSource.setPreviousState(loThreadSource.getState());
							}
							else
							{
								// The call is not cancelable, switch to running
								loThread.setState(EThreadState.THREAD_STATE_RUNNING);
								// execute the code
								loThread.executeInstruction();
							}						
							loThread.fireChangeState();
							loThread.setPreviousState(loThread.getState());
						}
					}
				}
			 }
		}
      // Process the warning and the errors
      processError();
 	}
	
	/**
	 * Does not call super.processProperties. Children are processed directly, dequeue_protocol is
	 * ignored, and entry_point is kept as written.
	 */
	public void processProperties() throws NumberFormatException, SAXException
	{
		// Process the children entities
		Iterator<IEntity> loIterator  = coChildren.iterator();
		while(loIterator.hasNext())
			loIterator.next().processProperties();

		// get the <key,...> properties
		HashMap<String, ArrayList<String>> loProperties = getProperties();
		// for each property associated with the current key
		Iterator<Map.Entry<String, ArrayList<String>>> it = loProperties.entrySet().iterator();
		while(it.hasNext())
        {
           Map.Entry<String, ArrayList<String>> e = it.next();
            // retrieve the values
            ArrayList<String> loValues = e.getValue();
			// get the most specify value specified (take the last one)
			// determine the type of the property
			if("entry_point".equals(e.getKey().toLowerCase()))
				cSCodeEntryPoint =  loValues.get(loValues.size()-1);
		    if ("queue_size".equals(e.getKey().toLowerCase()))
		    {
		    	try
				{
					// A non-numeric value propagates NumberFormatException. A size of 0 or below
					// rejects every arrival.
					ciSizeFifo = Integer.parseInt(loValues.get(loValues.size()-1));
				}
				catch(NumberFormatException ex) { throw ex; }
		    }
			// Upper-cased so that e.g. "aser" matches the ASER checks in endTick.
			if("subprogram_call_protocol".equals(e.getKey().toLowerCase()))
					cSSubprogramCallProtocol = loValues.get(loValues.size()-1).toUpperCase();
        }
			//Default Dequeue Protocol
	    	// Load the default dequeue protocol plugin.
	    	coDequeueProtocol = (IDequeueProtocol)PluginsRegistry.getInstance().newInstance( IEntity.class, "OneItem");
	    	// Sanity check
    		if(coDequeueProtocol == null)
    				throw new SAXException("Unknowned type or no plugin found for Dequeue_Protocol 'OneItem'");
		//Initialiaze
		coDequeueProtocol.setEventPortIn(this);
 		// Add the parent entity as a listener for the "Subprogram Call" event
 		addEventPortListener((IEventPortListener)getParent());
 	}
}
