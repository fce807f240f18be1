package com.brasanix.ellidiss.spi;

import com.brasanix.vcore.util.plugin.IPluginDescriptor;

/**
 * Descriptor of a component instruction.
 */
public interface IInstructionDescriptor extends IPluginDescriptor {
	// no additional method
}
