package com.brasanix.ellidiss.server.http.parameter;

import com.brasanix.ellidiss.IPluginInstance;
import com.brasanix.ellidiss.spi.IHTTPParameterDescriptor;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;

/**
 * HTTP Parameter.
 *
 */
public interface IHTTPParameter extends IPluginInstance 
{
	/**
	 * Descriptor type.
	 */
	Class<? extends IPluginDescriptor> DESCRIPTOR_TYPE = IHTTPParameterDescriptor.class;

	/**
	 * Processing of the parameter.
	 * 
	 * @param pSValue value of the parameter.
	 * 
	 * @return a string corresponding to the value it has successfully processed the parameter; null otherwise.
	 */
	String processParameter(String pSValue);
}
