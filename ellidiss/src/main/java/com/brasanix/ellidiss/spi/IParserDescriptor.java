package com.brasanix.ellidiss.spi;

import com.brasanix.vcore.util.plugin.IDataProcessDescriptor;

/**
 * Interface of a parser data process descriptor.
 */
public interface IParserDescriptor extends IDataProcessDescriptor {
	// no additional method
}
