package com.brasanix.ellidiss.entity.port.eventPort.eventPortIn;

import com.brasanix.ellidiss.entity.IEntity;
import com.brasanix.ellidiss.entity.port.DequeueProtocol.IDequeueProtocol;
import com.brasanix.ellidiss.entity.port.dataPort.DataPortEvent;
import com.brasanix.ellidiss.entity.port.dataPort.IDataPortListener;
import com.brasanix.ellidiss.entity.port.eventPort.IEventPortListener;
import com.brasanix.ellidiss.entity.port.eventPort.eventPortOut.EventDataPortOut;
import com.brasanix.ellidiss.spi.PluginsRegistry;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.xml.sax.SAXException;

/**
 * Event data input port. It keeps EventPortIn's queue handling and can also notify listeners with
 * a DataPortEvent.
 */
public class EventDataPortIn extends EventPortIn
{
	protected EventDataPortOut coSource = null;

	/**
	 * Create an instance of EventDataPortIn
	 * @param poDescriptor
	 */
	public EventDataPortIn(IPluginDescriptor poDescriptor)
	{
		super(poDescriptor);
	}

	protected void fireDataPort()
	{
        // The list holds alternating class/listener pairs. Walking from the end notifies the most
        // recently added listener first.
        Object[] laoListeners = coEventPortListeners.getListenerList();
		DataPortEvent loEvent = null;
  		for(int i = laoListeners.length - 2; i >= 0; i-=2)
  		{
   			if(laoListeners[i] == IEventPortListener.class)
   			{
  	   	     	if(loEvent == null )
  	   	     	{
  	   	     		// Sends the newest buffered parameter. getFirst throws NoSuchElementException
  	   	     		// if the buffer is empty and a listener is registered.
  	   	     		String lSParameter = coBufferedParameters.getFirst();
		   	     	loEvent = new DataPortEvent(this, getParent(), lSParameter, super.coSource);
  	   	     	}
   	    		((IDataPortListener)laoListeners[i+1]).onDataPort(loEvent);
   			}
  		}
	}
	/**
     * Start the event data port
     */
	public void start()
	{
		Iterator<IEntity> loIterator = coChildren.iterator();
		while(loIterator.hasNext())
			loIterator.next().start();
	}

    /**
     * Stop the event data port
     */
	public void stop()
	{
		Iterator<IEntity> loIterator = coChildren.iterator();
		while(loIterator.hasNext())
			loIterator.next().stop();
	}

 	/**
 	 * The superclass processes its properties first and adds the parent as a listener. Then the
 	 * same keys are read again here.
 	 */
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
		    // A non-numeric queue_size propagates NumberFormatException. The value is not
		    // range-checked, so 0 or a negative size makes every enable record a FIFO error.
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
    				throw new SAXException("Unknowned type or no plugin found for Dequeue_Protocol 'OneItem' (Default one)");
		}
		//Initialiaze
		coDequeueProtocol.setEventPortIn(this);
  	}

	public void processError() {
		
	}
}
