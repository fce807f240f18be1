package com.brasanix.ellidiss.spi;

import com.brasanix.vcore.util.plugin.IPluginDescriptor;

/**
 * Interface of a component descriptor.
 */
public interface IComponentDescriptor extends IPluginDescriptor {
	// no additional method
}
