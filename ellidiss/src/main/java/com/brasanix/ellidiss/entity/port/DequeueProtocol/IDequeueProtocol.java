package com.brasanix.ellidiss.entity.port.DequeueProtocol;

import com.brasanix.ellidiss.IPluginInstance;
import com.brasanix.ellidiss.entity.port.eventPort.EventPort;
import com.brasanix.ellidiss.spi.IDequeueProtocolDescriptor;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;

import java.util.LinkedList;

/**
 * The interface to use to set and get properties of a "Dequeue_protocol" to a port entity. 
 * 
 */
public interface IDequeueProtocol extends IPluginInstance
{
/** The type of the descriptors managed by this set of plug-ins */
public static final Class<? extends IPluginDescriptor> DESCRIPTOR_TYPE = IDequeueProtocolDescriptor.class;
	
	/**
	 * @param poEventPort the reference EventPortIn
	 */
	public void setEventPortIn(EventPort poEventPort);
	
	/**
	 * @return the list of values present in the reference EventPortIn
	 */
	public LinkedList<String> getValues();
	
	/**
	 * Clears the list of values present in the reference EventPortIn
	 */
	public void flush();
}
