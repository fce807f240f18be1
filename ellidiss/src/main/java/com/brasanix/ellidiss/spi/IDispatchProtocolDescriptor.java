package com.brasanix.ellidiss.spi;

import com.brasanix.vcore.util.plugin.IPluginDescriptor;

/**
 * Interface of a dispatch protocol descriptor.
 */
public interface IDispatchProtocolDescriptor extends IPluginDescriptor {
	// no additional method
}
