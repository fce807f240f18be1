package com.brasanix.ellidiss.spi;

import com.brasanix.vcore.util.plugin.IPluginDescriptor;

/**
 * Interface of an output time descriptor.
 */
public interface IOutputTimeDescriptor extends IPluginDescriptor {
	// no additional method
}
