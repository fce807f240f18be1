/*
 * Output event port with exactly EventPortOut's behaviour; it only passes the plugin descriptor
 * up.
 */
package com.brasanix.ellidiss.entity.port.eventPort.eventPortOut;

import com.brasanix.vcore.util.plugin.IPluginDescriptor;

public class EventDataPortOut extends EventPortOut {

	/** Data port descriptor. */
	public EventDataPortOut(IPluginDescriptor poDescriptor) {
		super(poDescriptor);
	}

}
