/*
 * Output data port whose value is set by enable and delivered according to an output-time policy
 * plugin, chosen from the output_time property and defaulting to completion. Values waiting to be
 * output are stored on the parent SimpleThread under this port's id. A begin exec unit outputs
 * them when the thread has just completed, for Completion and Start policies, and then disables
 * the port; an end exec unit outputs them at dispatch or deadline for those policies.
 * processProperties must run before enable, which calls the policy.
 */
package com.brasanix.ellidiss.entity.port.dataPort.dataPortOut;

import com.brasanix.ellidiss.entity.port.dataPort.DataPort;
import com.brasanix.ellidiss.entity.port.dataPort.DataPortEvent;
import com.brasanix.ellidiss.entity.port.dataPort.IDataPortListener;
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
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.xml.sax.SAXException;

public class DataPortOut extends DataPort {

    /**
     * Null until setOutputTime or processProperties assigns it; enable dereferences it.
     */
    protected IOutputTime coOutputTime;

    /**
     * ExecUnit to manage the output behavior.
     */
    private final ExecUnit coBeginExecUnit = new ExecUnit() {
        @Override
        public void run() {
            try {
                final SimpleThread loThread = (SimpleThread) DataPortOut.this.getParent();
                // Output happens only when the thread has just completed, the policy is Completion
                // or Start, and the stored list for this port is not empty.
                if (loThread.isJustComplete() && (coOutputTime instanceof Completion || coOutputTime instanceof Start) && loThread.getStoredPortOutValue(DataPortOut.this.getId()).size() != 0) {
                    coOutputTime.output(loThread.getStoredPortOutValue(DataPortOut.this.getId()));
                    // The stored entry is removed after output, so the same values are not output
                    // again on a later run.
                    loThread.getStoredPortOutValues().remove(DataPortOut.this.getId());

                }
                // The port is disabled on every run of this unit, even when nothing was output, so
                // a value stays enabled only until the next begin run.
                if (DataPortOut.this.isEnable())
                    DataPortOut.this.disable();
            } catch (final Exception e) {
                Logger.getLogger("ellidiss").log(Level.SEVERE, "ExeUnit error : " + DataPortOut.this.getName(), e);
            }
        }
    };

    private final ExecUnit coEndExecUnit = new ExecUnit() {

        @Override
        public void run() {
            try {
                final SimpleThread loThread = (SimpleThread) DataPortOut.this.getParent();

                // Dispatch and Deadline policies output here, with no check on how many values are
                // stored.
                if ((loThread.isJustDispatch() && coOutputTime instanceof Dispatch) || (loThread.isJustDeadline() && coOutputTime instanceof Deadline)) {
                    coOutputTime.output(loThread.getStoredPortOutValue(DataPortOut.this.getId()));
                    loThread.getStoredPortOutValues().remove(DataPortOut.this.getId());
                }
            } catch (final Exception e) {
                Logger.getLogger("ellidiss").log(Level.SEVERE, "ExeUnit end error : " + DataPortOut.this.getName(), e);
            }
        }
    };

    /**
     * cons.
     *
     * @param poDescriptor IPluginDescriptor;
     */
    public DataPortOut(IPluginDescriptor poDescriptor) {
        super(poDescriptor);
        coOutputTime = null;
        coBeginExecUnit.setGroup(9);
        coEndExecUnit.setGroup(-9);
    }


    public void setOutputTime(IOutputTime poOutputTime) {
        coOutputTime = poOutputTime;
    }

    public void enable(String pSParameter) {
        cSParameterOld = cSParameter;
        if ("rand".equals(pSParameter)) {

            int min = 1;
            int max = 5;
            Random r = new Random();

            // With min 1 and max 5, nextInt(4) gives 0 to 3, so "rand" yields "1" to "4".
            cSParameter = Integer.toString(min + r.nextInt(max - min));
        } else {
            cSParameter = pSParameter;
        }
        fireChangeState();
        // The policy is told about the new value only after listeners have seen the state change.
        coOutputTime.transmits();
    }

    public String getParameter() {
        return cSParameter;
    }

    public void fireDataPort() {
        fireDataPort(cSParameter);
    }

    public void fireDataPort(String pSParameter) {
        Object[] laoListeners = coDataPortListeners.getListenerList();
        DataPortEvent loEvent = null;
        // The listener list stores class and listener pairs; walking back from the last pair
        // notifies the most recently added listener first, and all of them share one lazily built
        // event whose source entity is null.
        for (int i = laoListeners.length - 2; i >= 0; i -= 2) {
            if (laoListeners[i] != IDataPortListener.class) continue;
            if (loEvent == null)
                loEvent = new DataPortEvent(this, getParent(), pSParameter, null);
            ((IDataPortListener) laoListeners[i + 1]).onDataPort(loEvent);
        }
    }

    @Override
    public void beginTick() {
    }

    @Override
    public void endTick() {
    }

    @Override
    public String getOldState() {
        return cSParameterOld;
    }

    @Override
    public String getNewState() {
        return cSParameter;
    }


    @Override
    public void processProperties() throws NumberFormatException, SAXException {
        super.processProperties();
        HashMap<String, ArrayList<String>> loProperties = getProperties();
        Iterator<Map.Entry<String, ArrayList<String>>> it = loProperties.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, ArrayList<String>> e = it.next();
            final ArrayList<String> loValues = e.getValue();
            // Only the last value of each property counts and it is upper-cased, so
            // output_time=dispatch looks up the plugin OUTPUT_TIME_DISPATCH; the key is matched
            // case-insensitively.
            final String lSValue = loValues.get(loValues.size() - 1).toUpperCase();
            if ("output_time".equals(e.getKey().toLowerCase())) {
                coOutputTime = PluginsRegistry.getInstance().newInstance(IOutputTime.class, "OUTPUT_TIME_" + lSValue);
                if (coOutputTime != null)
                    continue;
                // A value with no matching plugin stops processing with a SAXException naming the
                // value and the port id.
                throw new SAXException("Unknowned type or no plugin found for DataPortOut output_time property.'" + lSValue + "' for '" + getId() + "'");
            }
        }

        if (coOutputTime == null) {
            // Without an output_time property the completion policy is used.
            coOutputTime = PluginsRegistry.getInstance().newInstance(IOutputTime.class, "OUTPUT_TIME_COMPLETION");
        }
        // The policy is linked back to this port before any value can be sent.
        coOutputTime.setPortOut(this);
        addDataPortListener((IDataPortListener) getParent());
    }

    @Override
    public void start() {
        // Both exec units are resumed together and suspended together by stop.
        coBeginExecUnit.setSuspended(false);
        coEndExecUnit.setSuspended(false);
    }

    @Override
    public void stop() {
        coBeginExecUnit.setSuspended(true);
        coEndExecUnit.setSuspended(true);
    }


}
