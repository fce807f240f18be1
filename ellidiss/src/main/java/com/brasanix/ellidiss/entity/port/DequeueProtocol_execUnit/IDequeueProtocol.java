package com.brasanix.ellidiss.entity.port.DequeueProtocol_execUnit;

import com.brasanix.ellidiss.IPluginInstance;
import com.brasanix.ellidiss.entity.port.eventPort.eventPortIn.EventDataPortIn;
import com.brasanix.ellidiss.entity.port.eventPort.eventPortIn.EventPortIn;
import com.brasanix.ellidiss.spi.IDequeueProtocolDescriptor;
import com.brasanix.vagent.ExecUnit;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;

/**
 * The interface to use to set and get properties of a "Dequeue_protocol_execUnit" to a port entity. 
 * 
 */
public interface IDequeueProtocol extends IPluginInstance
{
/** The type of the descriptors managed by this set of plug-ins */
public static final Class<? extends IPluginDescriptor> DESCRIPTOR_TYPE = IDequeueProtocolDescriptor.class;
	
	/**
	 * @return the execution unit for this Entity
	 */
	public ExecUnit getExecUnit();
	
	/**
	 * @param poEventPortIn the eventPortIn instance connected with this dequeueProtocol
	 */
	public void setEventPortIn(EventPortIn poEventPortIn);
	
	/**
	 * @param poEventDataPortIn the eventDataPortIn instance connected with this dequeueProtocol
	 */
	public void setEventDataPortIn(EventDataPortIn poEventDataPortIn);
	
	/**
	 * Starts the execution unit
	 */
	public void start ();

	/**
	 * Stops all execution related counters/thread
	 */
	public void stop ();
	
	/**
	 * Clears the internal containers 
	 */
	public void clearData ();
}
