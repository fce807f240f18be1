/*
 * Output-time plugin for start timing: it sends at once when the port is enabled, through
 * transmits, and output ignores stored values. An event port fires its current parameter and then
 * every connected input event port; a data port fires its own current data.
 */
package com.brasanix.ellidiss.entity.port.outputTime;

import com.brasanix.ellidiss.PluginInstance;
import com.brasanix.ellidiss.entity.IEntity;
import com.brasanix.ellidiss.entity.connection.Connection;
import com.brasanix.ellidiss.entity.port.dataPort.dataPortOut.DataPortOut;
import com.brasanix.ellidiss.entity.port.eventPort.IEventPortListener;
import com.brasanix.ellidiss.entity.port.eventPort.eventPortIn.EventPortIn;
import com.brasanix.ellidiss.entity.port.eventPort.eventPortOut.EventPortOut;
import com.brasanix.vagent.IInternalData;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;

import java.util.LinkedList;

/**
 * Start procedures.
 */
public class Start extends PluginInstance implements IOutputTime, IInternalData {

	/** port output to output such data */
	public EventPortOut	coEventPortOut	= null;

	/** port output to output such data */
	public DataPortOut	coDataPortOut	= null;

	/** Start plugin instance. */
	public Start(IPluginDescriptor poDescriptor) {
		super(poDescriptor);
	}

	/** Set the output port. */
	public void setPortOut(IEntity poPortOut) {
		// Null leaves any earlier binding unchanged.
		if (poPortOut != null) {
			if (poPortOut instanceof EventPortOut)
				coEventPortOut = (EventPortOut) poPortOut;
			if (poPortOut instanceof DataPortOut)
				coDataPortOut = (DataPortOut) poPortOut;
		}
	}

	/** @see com.brasanix.ellidiss.IPluginInstance#clone() */
	public Start clone() {
		return null;
	}

	/** @see com.brasanix.ellidiss.entity.port.outputTime.IOutputTime#processErrors() */
	public void processErrors() {
	}

	/** @see com.brasanix.ellidiss.entity.port.outputTime.IOutputTime#transmits() */
	public void transmits() {
		// The event port takes precedence; the data port is used only when no event port is bound.
		if (coEventPortOut != null) {
			coEventPortOut.fireEventPort();
			Object[] laoListeners = coEventPortOut.coEventPortListeners.getListenerList();
			// Listener entries come in type-listener pairs, read from the last pair backwards;
			// only Connection listeners have inputs to fire.
			for (int i = laoListeners.length - 2; i >= 0; i -= 2) {
				if (laoListeners[i] == IEventPortListener.class) {
					if (laoListeners[i + 1] instanceof Connection) {
						Connection loConnection = (Connection) laoListeners[i + 1];
						for (EventPortIn loEventPortIn : loConnection.getDestinationsEvent()) {
							loEventPortIn.fireEventPort();
						}
					}
				}
			}
		} else {
			if (coDataPortOut != null) {
				coDataPortOut.fireDataPort();
			}
		}
	}

	/** @see com.brasanix.ellidiss.entity.port.outputTime.IOutputTime#output(java.util.LinkedList) */
	public void output(LinkedList<String> loValues) {
	}
}
