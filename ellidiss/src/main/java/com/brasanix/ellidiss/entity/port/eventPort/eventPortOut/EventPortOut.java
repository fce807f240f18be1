/*
 * Models an output event port whose active state is a non-empty parameter string, and delivers it
 * to listeners at a moment chosen by a pluggable IOutputTime. processProperties must run first: it
 * creates that output-time plugin from the output_time property (or the completion default) and
 * binds it to this port. enable stores the parameter, announces the state change and asks the
 * output-time to transmit, and beginTick clears it again. Values stored per port id on the parent
 * SimpleThread are flushed by two ExecUnits. start and stop resume or suspend them, and each unit
 * pairs a thread event with the output-time kinds that act on it.
 */
package com.brasanix.ellidiss.entity.port.eventPort.eventPortOut;

import com.brasanix.ellidiss.entity.port.eventPort.EventPort;
import com.brasanix.ellidiss.entity.port.eventPort.EventPortEvent;
import com.brasanix.ellidiss.entity.port.eventPort.IEventPortListener;
import com.brasanix.ellidiss.entity.port.outputTime.Completion;
import com.brasanix.ellidiss.entity.port.outputTime.Deadline;
import com.brasanix.ellidiss.entity.port.outputTime.Dispatch;
import com.brasanix.ellidiss.entity.port.outputTime.IOutputTime;
import com.brasanix.ellidiss.entity.port.outputTime.Start;
import com.brasanix.ellidiss.entity.thread.SimpleThread;
import com.brasanix.ellidiss.spi.PluginsRegistry;
import com.brasanix.vagent.ExecUnit;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.xml.sax.SAXException;

/**
 * Represents an instance of an output event port.
 */
public class EventPortOut extends EventPort {

	/** Time of output paramater. */
	protected IOutputTime	coOutputTime					= null;

	/** The old parameter command. */
	protected String		cSParameterOld					= "";

	/** The parameter command. */
	protected String		cSParameter						= "";

	/** The ExecUnit that output data at the beginning time. */
	private ExecUnit		coBeginExecUnit					= new ExecUnit() {
																public void run() {
																	try {
																		// The parent is assumed to be a SimpleThread; any
																		// other parent makes this cast fail, and like every
																		// error here that is only logged below.
																		SimpleThread loThread = (SimpleThread) EventPortOut.this.getParent();
																		// Only Start and Completion ports act on the
																		// thread's completion; the stored values for this
																		// port id are passed to output and then removed, so
																		// they go out once.
																		if (loThread.isJustComplete() && (coOutputTime instanceof Start || coOutputTime instanceof Completion)) {
																			coOutputTime.output(loThread.getStoredPortOutValue(EventPortOut.this.getId()));
																			loThread.getStoredPortOutValues().remove(EventPortOut.this.getId());
																		}
																	} catch (Exception e) {
																		// Errors are logged at SEVERE on the ellidiss logger
																		// and not rethrown to the caller of run.
																		Logger.getLogger("ellidiss").log(
																				Level.SEVERE,
																				"ExeUnit begin error : " + EventPortOut.this.getName(), e);
																	}
																}
															};

	/** The ExecUnit that output data at the ending time. */
	private ExecUnit		coEndExecUnit					= new ExecUnit() {
																public void run() {
																	try {
																		SimpleThread loThread = (SimpleThread) EventPortOut.this.getParent();
																		// Dispatch ports flush on the thread's dispatch and
																		// Deadline ports on its deadline; the other
																		// output-time kinds are left to the begin unit.
																		if ((loThread.isJustDispatch() && coOutputTime instanceof Dispatch)
																				|| (loThread.isJustDeadline() && coOutputTime instanceof Deadline)) {
																			coOutputTime.output(loThread
																					.getStoredPortOutValue(EventPortOut.this.getId()));
																			loThread.getStoredPortOutValues().remove(
																					EventPortOut.this.getId());
																		}
																	} catch (Exception e) {
																		Logger.getLogger("ellidiss").log(
																				Level.SEVERE,
																				"ExeUnit end error : " + EventPortOut.this.getName(), e);
																	}
																}
															};

	/** Event port descriptor. */
	public EventPortOut(IPluginDescriptor poDescriptor) {
		super(poDescriptor);

		// Field initializers have already created both units by now, so their groups are set
		// before start can resume them.
		coBeginExecUnit.setGroup(9);
		coEndExecUnit.setGroup(-9);
	}

	/** @see com.brasanix.ellidiss.entity.port.eventPort#isEnable() */
	public boolean isEnable() {
		// Enabled means a non-empty parameter, so enable("") leaves the port reporting disabled.
		return !"".equals(cSParameter);
	}

	/** Set the output time. */
	public void setOutputTime(IOutputTime poOutputTime) {
		coOutputTime = poOutputTime;
	}

	/** Enable the port with the given parameter and transmit it. */
	public void enable(String pSParameter) {
		// Keeping the previous value lets getOldState report the transition to listeners of
		// fireChangeState.
		cSParameterOld = cSParameter;
		cSParameter = pSParameter;
		fireChangeState();
		// Needs coOutputTime, normally set by processProperties or setOutputTime; only some kinds
		// send anything here: Start fires at once, while Completion, Deadline and Dispatch do
		// nothing.
		coOutputTime.transmits();
	}

	/** Disable the port. */
	public void disable() {
		cSParameterOld = cSParameter;
		cSParameter = "";
		fireChangeState();
	}

	/** The parameter command. */
	public String getParameter() {
		return cSParameter;
	}

	/** Fire with the current parameter value. */
	public void fireEventPort() {
		fireEventPort(cSParameter);
	}

	/** Fire with the specified parameter value. */
	public void fireEventPort(String pSParameter) {
		// The list holds pairs of listener type and listener, scanned from the last pair to the
		// first; the event is built only if an IEventPortListener exists and is then shared by all
		// of them.
		Object[] laoListeners = coEventPortListeners.getListenerList();
		EventPortEvent loEvent = null;
		for (int i = laoListeners.length - 2; i >= 0; i -= 2) {
			if (laoListeners[i] == IEventPortListener.class) {
				if (loEvent == null)
					loEvent = new EventPortEvent(this, getParent(), pSParameter, null);
				((IEventPortListener) laoListeners[i + 1]).onEventPort(loEvent);
			}
		}
	}

	/** Disable the port if it is enabled. */
	public void beginTick() {
		// Clears any parameter set earlier, so an enabled state lasts until the next beginTick;
		// the check avoids a state-change notification when the port is already disabled.
		if (isEnable())
			disable();
	}

	/** Nothing to do. */
	public void endTick() {
	}

	/** @see com.brasanix.ellidiss.entity.port.eventPort#getOldState() */
	public String getOldState() {
		return cSParameterOld;
	}

	/** @see com.brasanix.ellidiss.entity.port.eventPort#getNewState() */
	public String getNewState() {
		return cSParameter;
	}

	/** Process the properties. */
	@SuppressWarnings("unchecked")
	public void processProperties() throws NumberFormatException, SAXException {
		super.processProperties();
		HashMap<String, ArrayList<String>> loProperties = getProperties();
		Map.Entry e;
		ArrayList<String> loValues;
		for (Iterator<Map.Entry<String, ArrayList<String>>> it = loProperties.entrySet().iterator(); it.hasNext();) {
			e = it.next();
			loValues = (ArrayList<String>) e.getValue();
			// Only the last listed value counts, upper-cased; e.g. output_time values [start,
			// dispatch] give the plugin name OUTPUT_TIME_DISPATCH.
			String lSValue = loValues.get(loValues.size() - 1).toUpperCase();
			// The key match ignores case, so OUTPUT_TIME and output_time both select the plugin.
			if ("output_time".equals(((String) e.getKey()).toLowerCase())) {
				coOutputTime = PluginsRegistry.getInstance().newInstance(IOutputTime.class,
						"OUTPUT_TIME_" + lSValue);
				if (coOutputTime == null)
					throw new SAXException("Unknowned type or no plugin found for EventPortOut output_time property.'"
							+ lSValue + "' for '" + getId() + "'");
			}
		}
		// Without an output_time property the port falls back to completion timing; a value given
		// earlier through setOutputTime is kept instead.
		if (coOutputTime == null)
			coOutputTime = PluginsRegistry.getInstance().newInstance(IOutputTime.class,
					"OUTPUT_TIME_COMPLETION");
		// The plugin fires through the port it holds, so it must be bound here before any enable
		// or flush.
		coOutputTime.setPortOut(this);
	}

	public void start() {
		coBeginExecUnit.setSuspended(false);
		coEndExecUnit.setSuspended(false);

	}

	public void stop() {
		coBeginExecUnit.setSuspended(true);
		coEndExecUnit.setSuspended(true);
	}

}
