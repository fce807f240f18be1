/*
 * Output event port that always uses start timing, so its parameter is sent as soon as enable is
 * called.
 */
package com.brasanix.ellidiss.entity.port.eventPort.eventPortOut;

import com.brasanix.ellidiss.entity.port.outputTime.IOutputTime;
import com.brasanix.ellidiss.spi.PluginsRegistry;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;

import org.xml.sax.SAXException;

/**
 * Represents an instance of an output event port.
 */
public class RequireSubProgram extends EventPortOut {

	/** Event port descriptor. */
	public RequireSubProgram(IPluginDescriptor poDescriptor) {
		super(poDescriptor);
	}

	/** Process the properties. */
	public void processProperties() throws NumberFormatException, SAXException {
		super.processProperties();
		// Replaces whatever output_time the superclass chose, after super has still checked it,
		// and rebinds the new plugin to this port.
		coOutputTime = PluginsRegistry.getInstance().newInstance(IOutputTime.class,
				"OUTPUT_TIME_" + "START");
		coOutputTime.setPortOut(this);
	}

}
