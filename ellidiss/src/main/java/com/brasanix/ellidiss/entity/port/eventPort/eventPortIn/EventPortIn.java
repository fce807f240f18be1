package com.brasanix.ellidiss.entity.port.eventPort.eventPortIn;

import com.brasanix.ellidiss.entity.IEntity;
import com.brasanix.ellidiss.entity.port.DequeueProtocol.IDequeueProtocol;
import com.brasanix.ellidiss.entity.port.eventPort.EventPort;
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
import java.util.LinkedList;
import java.util.Map;

import org.xml.sax.SAXException;

/**
 * Input event port. Buffered events go to the parent thread's dispatch protocol and are drained by
 * the dequeue protocol once that thread is dispatched.
 */
public class EventPortIn extends EventPort
{
	protected EventPortOut coSource = null;

	/**
	 * Create an instance of EventPortIn
	 * @param poDescriptor
	 */
	public EventPortIn(IPluginDescriptor poDescriptor)
	{
		super(poDescriptor);
	}

	/**
	 * Add the parameter received
	 */
	public void enable(String pSParameter, IEntity poSource)
	{
		// The base class gets a null source. The sender is kept only here and only when it is an
		// EventPortOut; other senders leave the previous coSource in place.
		super.enable(pSParameter, null);

		if(poSource instanceof EventPortOut)
			coSource = (EventPortOut)poSource;

	}

	/**
	 * Get the values from the dequeue protocol
	 * @return The values of the dequeue protocol
	 */
	public LinkedList<String> getValues()
	{
		// Requires processProperties to have run, because coDequeueProtocol is null before that.
		return coDequeueProtocol.getValues();
	}

	/**
	 * Notify the dispatch protocol of the parent thread of an event on this port
	 */
	public void fireEventPort()
	{
		// if the parent is a thread, forward the event to its dispatch protocol
		if(getParent() instanceof SimpleThread)
		{
			SimpleThread loThread = (SimpleThread)getParent();
			// The empty parameter and null source mean the dispatch protocol only learns which
			// port fired. Parents that are not a SimpleThread are not notified.
			EventPortEvent loEvent = new EventPortEvent(this, loThread, "", null);
			loThread.getDispatchProtocol().onEventFromPort(loEvent);
		}
	}

	/**
	 * Get the number of items in the queue
	 * @return
	 */
	public int getCount()
	{
		return coBufferedParameters.size();
	}

    /**
     * Begin the current tick
     */
	public void beginTick()
	{
    	// On dispatch, let the dequeue protocol flush the buffered items
    	IEntity loParent = getParent();
    	// The queue is flushed only on the tick right after a dispatch and only if items are
    	// waiting. Errors are cleared on every tick whatever the parent is.
    	if(loParent instanceof SimpleThread)
    	{
	   		SimpleThread loThread = (SimpleThread)loParent;
			if(loThread.isJustDispatch())
			{
				if(getBufferedParameters().size() !=0)
				{
					// Records the count before the flush, so the old state shows how many items
					// were available at dispatch, e.g. "3".
					cSParametersOld = String.valueOf(getBufferedParameters().size());
					coDequeueProtocol.flush();
					fireChangeState();

				}
			}
		}
		// Clear the errors from the last tick
		coErrors.clear();

	}

	/**
     * Logic for the update of signals and their propagation.
     */
	public void endTick()
 	{
     	// If at least one item is buffered
      	if(coBufferedParameters.size() != 0)
      	{
	     	// 1. get the direct parent of this entity, must be a simple-thread
    		IEntity loParent = getParent();
	      	if(loParent instanceof SimpleThread)
	      	{
	      		 // 2. the thread must be in suspend state
	      		 SimpleThread loThreadReceiver = (SimpleThread)loParent;
				if(loThreadReceiver.getState() == EThreadState.THREAD_STATE_SUSPENDED)
				{
					// Dispatch is tried only while the parent thread is suspended and items are
					// waiting. A refused dispatch leaves the items buffered for the next tick.
					if(loThreadReceiver.getDispatchProtocol().dispatch())
					{
						// turn to running
						loThreadReceiver.setJustDispatch(true);
					  	// The just-dispatch flag set above makes the next beginTick drain this
					  	// queue.
					  	loThreadReceiver.setCounter4Deadline(0);
						loThreadReceiver.computeExecutionTime();
						loThreadReceiver.computeState();
						loThreadReceiver.storePortInValues();
					}
				}
			 }
	      }
      // Process the warning and the errors
      processError();

  	}

	public String getOldState()
	{
		return cSParametersOld;
	}

	public String getNewState()
	{
		// The buffered count as text, or "" when empty. This is the counterpart of getOldState.
		if(coBufferedParameters.size() >0)
			return Integer.toString(coBufferedParameters.size());
		return "";
	}
 	public void processProperties() throws NumberFormatException, SAXException
	{
		// Process the properties of the port
		super.processProperties();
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
			String lSValue = loValues.get(loValues.size()-1).toUpperCase();
			// determine the type of the property
		    if ("dequeue_protocol".equals(e.getKey().toLowerCase()))
		    {
		    	// Load the dequeue protocol plugin having the given name.
		    	coDequeueProtocol = (IDequeueProtocol)PluginsRegistry.getInstance().newInstance( IEntity.class, lSValue);
		    	// Sanity check
	    		if (coDequeueProtocol == null)
	    				throw new SAXException("Unknowned type or no plugin found for Dequeue_Protocol : " + lSValue);
	          }
		    if ("queue_size".equals(e.getKey().toLowerCase()))
		    {
		    	try
				{
					ciSizeFifo = Integer.parseInt(lSValue);
				}
				catch(NumberFormatException ex) { throw ex; }
		    }

        }
		//Default Dequeue Protocol: Only one item
		if(coDequeueProtocol==null)
		{
	    	// Load the default dequeue protocol plugin.
	    	coDequeueProtocol = (IDequeueProtocol)PluginsRegistry.getInstance().newInstance( IEntity.class, "OneItem");
	    	// Sanity check
    		if(coDequeueProtocol == null)
    				throw new SAXException("Unknowned type or no plugin found for Dequeue_Protocol 'OneItem'");
		}
		//Initialiaze
		coDequeueProtocol.setEventPortIn(this);
 		// The parent must implement IEventPortListener, or this cast throws ClassCastException.
 		addEventPortListener((IEventPortListener)getParent());
 	}
 	
 	public void processError() {
 		
 	}
	
}
