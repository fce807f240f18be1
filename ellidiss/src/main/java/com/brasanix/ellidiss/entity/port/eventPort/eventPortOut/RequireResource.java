package com.brasanix.ellidiss.entity.port.eventPort.eventPortOut;

import com.brasanix.ellidiss.entity.connection.Connection;
import com.brasanix.ellidiss.entity.resource.SimpleResource;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;

import java.util.ArrayList;

/**
 * Represents an instance of an output event port.
 */
public class RequireResource extends EventPortOut {

	/** Event port descriptor. */
	public RequireResource(IPluginDescriptor poDescriptor) {
		super(poDescriptor);
	}

	/** Enable the port with the given parameter and fire it. */
	public void enable(String pSParameter) {
		super.enable(pSParameter);
		// Fires the event immediately on enable, whatever output time is configured.
		fireEventPort();
	}

	/**
	 * @return resources destination of the first <code>Connection</code> of the port output
	 */
	protected ArrayList<SimpleResource> getDestinationsResource() {
		ArrayList<SimpleResource> loResources = new ArrayList<SimpleResource>();
		// Only the first Connection found among the listeners is used, and any others are ignored.
		// If there is no Connection, an empty list is returned.
		for (Object o : coEventPortListeners.getListenerList()) {
			if (o instanceof Connection) {
				loResources = ((Connection) o).getDestinationsResource();
				break;
			}
		}
		return loResources;
	}

	/** @return the value of the first input resource */
	public String getValue() {
		// Returns "0" when no destination resource is connected.
		String lSValue = "0";
		ArrayList<SimpleResource> loResources = getDestinationsResource();
		if (!loResources.isEmpty()) {
			SimpleResource loResource = loResources.get(0);
			lSValue = loResource.getValue();
		}
		return lSValue;
	}

	/** Set the value on the input resources */
	public void setValue(String pSValue) {
		// Does nothing when no resource is connected.
		for (SimpleResource loResource : getDestinationsResource()) {
			loResource.setValue(pSValue);
		}
	}

}
