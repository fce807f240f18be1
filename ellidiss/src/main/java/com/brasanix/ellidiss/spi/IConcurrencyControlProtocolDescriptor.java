package com.brasanix.ellidiss.spi;

import com.brasanix.vcore.util.plugin.IPluginDescriptor;

/**
 * Interface of a concurrency control protocol descriptor.
 */
public interface IConcurrencyControlProtocolDescriptor extends
		IPluginDescriptor {
	// no additional method
}
