package com.brasanix.ellidiss.spi;

import com.brasanix.vcore.util.plugin.IPluginDescriptor;

/**
 * Interface of a scheduling protocol descriptor.
 */
public interface ISchedulingProtocolDescriptor extends IPluginDescriptor {
	// no additional method
}
