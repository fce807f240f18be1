package com.brasanix.ellidiss.entity.port.DequeueProtocol;

import com.brasanix.ellidiss.PluginInstance;
import com.brasanix.ellidiss.entity.port.eventPort.EventPort;
import com.brasanix.ellidiss.entity.port.eventPort.eventPortIn.EventDataPortIn;
import com.brasanix.ellidiss.entity.port.eventPort.eventPortIn.EventPortIn;
import com.brasanix.vagent.IInternalData;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;

import java.util.LinkedList;

/**
 * The class which defines the "Dequeue_protocol" = OneItem
 * 
 */
public class OneItem extends PluginInstance implements IDequeueProtocol, IInternalData
{
	// references the EventPortIn connected with the DequeueProtocol
	public EventPort coEventPort = null;
	public EventPortIn coEventPortIn = null;
	public EventDataPortIn coEventDataPortIn = null;
	
	/**
	 * @param poDescriptor the plugin descriptor
	 */
	public OneItem( IPluginDescriptor poDescriptor )
	{
		super( poDescriptor);
	}
	
	/**
	 * @param poEventPort the eventPortIn instance connected with this dequeueProtocol
	 * @see com.brasanix.ellidiss.entity.port.DequeueProtocol.IDequeueProtocol#setEventPortIn(com.brasanix.ellidiss.entity.port.eventPort.EventPort)
	 */
	@Override
	public void setEventPortIn(EventPort poEventPort)
		{
		coEventPort = poEventPort;
		}
	
	/**
	 * Dummy instance: returns <code>null</code>
	 */
	@Override
	public OneItem clone ()
		{
		return null;
		}

	/**
	 * @return the list that contains the oldest value
	 * @see com.brasanix.ellidiss.entity.port.DequeueProtocol.IDequeueProtocol#getValues()
	 */
	@Override
	public LinkedList<String> getValues()
		{
		final LinkedList<String> loValues = new LinkedList<String>();
		// Only the oldest value (the tail) is returned, in a new list; an empty fifo or an unset port
		// gives an empty list.
		if ((coEventPort != null) && (coEventPort.getBufferedParameters().size() != 0))
			{
			loValues.add(coEventPort.getBufferedParameters().getLast());
			}
		return loValues;
		}

	/**
	 * Removes the oldest value from the fifo of the reference EventPortIn
	 * 
	 * @see com.brasanix.ellidiss.entity.port.DequeueProtocol.IDequeueProtocol#flush()
	 */
	@Override
	public void flush()
		{
		// Requires a set port and a non-empty fifo, since LinkedList.removeLast throws
		// NoSuchElementException on an empty list. It pairs with getValues: after reading a from
		// [b, a], flush leaves [b].
		coEventPort.getBufferedParameters().removeLast();
		}
}
