package com.brasanix.ellidiss.entity.port.outputTime;

import com.brasanix.ellidiss.IPluginInstance;
import com.brasanix.ellidiss.entity.IEntity;
import com.brasanix.ellidiss.spi.IOutputTimeDescriptor;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;

import java.util.LinkedList;

/** Interface of the procedures to output Time. */
public interface IOutputTime extends IPluginInstance {

	/** Type of the instance descriptor. */
	Class<? extends IPluginDescriptor> DESCRIPTOR_TYPE = IOutputTimeDescriptor.class;

	/** Set the output port. */
	void setPortOut(IEntity poPortOut);

	/** Process the errors. */
	void processErrors();

	/** Transmits the signal to connection. */
	void transmits();

	/** Output values at the time. */
	void output(LinkedList<String> loValues);

}
