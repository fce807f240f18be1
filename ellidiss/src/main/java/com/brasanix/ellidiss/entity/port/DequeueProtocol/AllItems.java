package com.brasanix.ellidiss.entity.port.DequeueProtocol;

import com.brasanix.ellidiss.PluginInstance;
import com.brasanix.ellidiss.entity.port.eventPort.EventPort;
import com.brasanix.vagent.IInternalData;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;

import java.util.LinkedList;

/**
 * The class which defines the "Dequeue_protocol" = AllItems
 * 
 */
public class AllItems extends PluginInstance implements IDequeueProtocol, IInternalData
{
	// references the EventPortIn connected with the DequeueProtocol
	public EventPort coEventPort = null;

	/**
	 * @param poDescriptor the plugin descriptor
	 */
	public AllItems( IPluginDescriptor poDescriptor )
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
	public AllItems clone ()
		{
		// Always returns null; this instance is not copied.
		return null;
		}

	/**
	 * @return the list of values contained within the EventPortIn fifo<br>
	 * Returns an empty list instead of a null value
	 * 
	 * @see com.brasanix.ellidiss.entity.port.DequeueProtocol.IDequeueProtocol#getValues()
	 */
	@Override
	public LinkedList<String> getValues()
		{
		// A port that was never set gives a fresh empty list rather than null.
		if (coEventPort == null) return new LinkedList<String>();
		return coEventPort.getBufferedParameters();
		}

	/**
	 * Flushes the fifo of the reference EventPortIn
	 * 
	 * @see com.brasanix.ellidiss.entity.port.DequeueProtocol.IDequeueProtocol#flush()
	 */
	@Override
	public void flush()
		{
		// Requires setEventPortIn to have been called first; with no port set this throws
		// NullPointerException.
		coEventPort.getBufferedParameters().clear();
		}
}
