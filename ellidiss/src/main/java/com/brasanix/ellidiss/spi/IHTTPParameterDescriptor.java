package com.brasanix.ellidiss.spi;

import com.brasanix.vcore.util.plugin.IPluginDescriptor;

/**
 * Interface of an HTTP parameter descriptor.
 */
public interface IHTTPParameterDescriptor extends IPluginDescriptor {
	// no additional method
}
