/*
 * Output-time plugin that emits a port's stored values when its thread completes; transmits does
 * nothing, so enable alone sends nothing. setPortOut records the port by its type, and output then
 * works on the event port if one is set, otherwise on the data port.
 */
package com.brasanix.ellidiss.entity.port.outputTime;

import com.brasanix.ellidiss.PluginInstance;
import com.brasanix.ellidiss.entity.IEntity;
import com.brasanix.ellidiss.entity.connection.Connection;
import com.brasanix.ellidiss.entity.port.dataPort.IDataPortListener;
import com.brasanix.ellidiss.entity.port.dataPort.dataPortOut.DataPortOut;
import com.brasanix.ellidiss.entity.port.eventPort.IEventPortListener;
import com.brasanix.ellidiss.entity.port.eventPort.eventPortIn.EventPortIn;
import com.brasanix.ellidiss.entity.port.eventPort.eventPortOut.EventPortOut;
import com.brasanix.vagent.IInternalData;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;

import java.util.LinkedList;

/**
 * Completion procedures.
 */
public class Completion extends PluginInstance implements IOutputTime, IInternalData {

	/** port output to output such data */
	public EventPortOut	coEventPortOut	= null;

	/** port output to output such data */
	public DataPortOut	coDataPortOut	= null;

	/** Completion plugin instance. */
	public Completion(IPluginDescriptor poDescriptor) {
		super(poDescriptor);
	}

	/** Set the output port. */
	public void setPortOut(IEntity poPortOut) {
		// A null port is ignored, leaving any earlier binding in place.
		if (poPortOut != null) {
			if (poPortOut instanceof EventPortOut)
				coEventPortOut = (EventPortOut) poPortOut;
			if (poPortOut instanceof DataPortOut)
				coDataPortOut = (DataPortOut) poPortOut;
		}
	}

	/** @see com.brasanix.ellidiss.IPluginInstance#clone() */
	public Completion clone() {
		return null;
	}

	/** @see com.brasanix.ellidiss.entity.port.outputTime.IOutputTime#processErrors() */
	public void processErrors() {
	}

	/** @see com.brasanix.ellidiss.entity.port.outputTime.IOutputTime#transmits() */
	public void transmits() {
	}

	/** @see com.brasanix.ellidiss.entity.port.outputTime.IOutputTime#output(java.util.LinkedList) */
	public void output(LinkedList<String> loValues) {
		// An empty list outputs nothing.
		if (loValues.size() > 0) {
			int i;
			if (coEventPortOut != null) {
				// Each value is fired separately with its own text, e.g. values [a, b] give two
				// events to every listener.
				for (i = 0; i < loValues.size(); i++)
					coEventPortOut.fireEventPort(loValues.get(i));
				Object[] laoListeners = coEventPortOut.coEventPortListeners.getListenerList();
				// Then, once per value, every Connection among the listeners fires all its
				// destination input event ports; with [a, b] and one connection to two inputs that
				// makes four input fires.
				for (int j = 0; j < loValues.size(); j++)
					for (i = laoListeners.length - 2; i >= 0; i -= 2) {
						if (laoListeners[i] == IEventPortListener.class) {
							if (laoListeners[i + 1] instanceof Connection) {
								Connection loConnection = (Connection) laoListeners[i + 1];
								for (EventPortIn loEventPortIn : loConnection.getDestinationsEvent())
									loEventPortIn.fireEventPort();
							}
						}
					}
			} else {
				if (coDataPortOut != null) {
					// The data port path mirrors the event one: each value goes out through
					// fireDataPort, then connected input event ports fire once per value.
					for (i = 0; i < loValues.size(); i++)
						coDataPortOut.fireDataPort(loValues.get(i));
					Object[] laoListeners = coDataPortOut.coDataPortListeners.getListenerList();
					for (int j = 0; j < loValues.size(); j++)
						for (i = laoListeners.length - 2; i >= 0; i -= 2) {
							if (laoListeners[i] == IDataPortListener.class) {
								if (laoListeners[i + 1] instanceof Connection) {
									Connection loConnection = (Connection) laoListeners[i + 1];
									for (EventPortIn loEventPortIn : loConnection.getDestinationsEvent())
										loEventPortIn.fireEventPort();
								}
							}
						}
				}
			}
		}
	}

}
