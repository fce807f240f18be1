/*
 * Contract for thread dispatch protocol plugins: bind a thread, start and stop its exec unit, say
 * whether the thread should dispatch now, accept port events and record timing errors after a run.
 */
package com.brasanix.ellidiss.entity.thread.dispatchProtocol;

import com.brasanix.ellidiss.IPluginInstance;
import com.brasanix.ellidiss.entity.thread.SimpleThread;
import com.brasanix.ellidiss.spi.IDispatchProtocolDescriptor;
import com.brasanix.vagent.ExecUnit;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;

import java.util.EventObject;

/**
 * Interface for Dispatch Protocol
 * 
 */	
public interface IDispatchProtocol extends IPluginInstance {

	  public final static Class<? extends IPluginDescriptor> DESCRIPTOR_TYPE
	    = IDispatchProtocolDescriptor.class;
	
	public ExecUnit getExecUnit();
	public void start();
	public void stop();
	public void setThread(SimpleThread poThread);
	public void onEventFromPort(EventObject poEvent);
	public void processErrors();
	public boolean dispatch();
}
