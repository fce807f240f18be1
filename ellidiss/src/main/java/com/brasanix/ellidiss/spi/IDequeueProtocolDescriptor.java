package com.brasanix.ellidiss.spi;

import com.brasanix.vcore.util.plugin.IPluginDescriptor;

/**
 * Interface of a dequeue protocol descriptor.
 */
public interface IDequeueProtocolDescriptor extends IPluginDescriptor {
	// no additional method
}
