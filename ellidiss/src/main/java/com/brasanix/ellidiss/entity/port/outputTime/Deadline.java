/*
 * Output-time plugin for deadline timing: transmits does nothing, and output, run on a thread's
 * deadline, releases the stored values. On an event port it fires the port's current parameter and
 * pushes each connected input's thread through a dispatch state change; on a data port it sends
 * each value.
 */
package com.brasanix.ellidiss.entity.port.outputTime;

import com.brasanix.ellidiss.PluginInstance;
import com.brasanix.ellidiss.entity.IEntity;
import com.brasanix.ellidiss.entity.connection.Connection;
import com.brasanix.ellidiss.entity.port.dataPort.dataPortOut.DataPortOut;
import com.brasanix.ellidiss.entity.port.eventPort.IEventPortListener;
import com.brasanix.ellidiss.entity.port.eventPort.eventPortIn.EventPortIn;
import com.brasanix.ellidiss.entity.port.eventPort.eventPortOut.EventPortOut;
import com.brasanix.ellidiss.entity.thread.SimpleThread;
import com.brasanix.vagent.IInternalData;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;

import java.util.LinkedList;

/**
 * Deadline procedures.
 */
public class Deadline extends PluginInstance implements IOutputTime, IInternalData {

	/** port output to output such data */
	public EventPortOut	coEventPortOut	= null;

	/** port output to output such data */
	public DataPortOut	coDataPortOut	= null;

	/** Deadline plugin instance. */
	public Deadline(IPluginDescriptor poDescriptor) {
		super(poDescriptor);
	}

	/** Set the output port. */
	public void setPortOut(IEntity poPortOut) {
		// Ignores null, keeping any earlier port.
		if (poPortOut != null) {
			if (poPortOut instanceof EventPortOut)
				coEventPortOut = (EventPortOut) poPortOut;
			if (poPortOut instanceof DataPortOut)
				coDataPortOut = (DataPortOut) poPortOut;
		}
	}

	/** @see com.brasanix.ellidiss.IPluginInstance#clone() */
	public Deadline clone() {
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
		if (loValues.size() > 0) {
			int i;
			if (coEventPortOut != null) {
				// Fires the current parameter once per stored value; the value text itself is not
				// sent.
				for (i = 0; i < loValues.size(); i++)
					coEventPortOut.fireEventPort();
				Object[] laoListeners = coEventPortOut.coEventPortListeners.getListenerList();
				// Connected threads are updated once, whatever the number of values.
				for (i = laoListeners.length - 2; i >= 0; i -= 2) {
					if (laoListeners[i] == IEventPortListener.class) {
						if (laoListeners[i + 1] instanceof Connection) {
							Connection loConnection = (Connection) laoListeners[i + 1];
							for (EventPortIn loEventPortIn : loConnection.getDestinationsEvent()) {
								SimpleThread loThreadIn = (SimpleThread) loEventPortIn.getParent();
								// The receiving thread recomputes its state and is marked just
								// dispatched before listeners hear of the change; its previous
								// state is overwritten only after they are notified.
								loThreadIn.computeState();
								loThreadIn.setJustDispatch(true);
								loThreadIn.fireChangeState();
								loThreadIn.setPreviousState(loThreadIn.getState());
							}
						}
					}
				}
			} else {
				if (coDataPortOut != null) {
					// Data ports get each value's own text.
					for (i = 0; i < loValues.size(); i++)
						coDataPortOut.fireDataPort(loValues.get(i));
				}
			}
		}
	}
}
