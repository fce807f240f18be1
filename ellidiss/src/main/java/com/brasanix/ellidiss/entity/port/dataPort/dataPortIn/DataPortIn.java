/*
 * Input data port holding the last value received and a freshness flag. enable stores the value,
 * fires a state change, marks the port fresh and remembers the sending output port. An end exec
 * unit clears freshness once the parent thread reports it has just completed, so a value reads as
 * fresh until that point. The parent must be a SimpleThread that also implements
 * IDataPortListener, because it is cast to both.
 */
package com.brasanix.ellidiss.entity.port.dataPort.dataPortIn;

import com.brasanix.ellidiss.entity.IEntity;
import com.brasanix.ellidiss.entity.port.dataPort.DataPort;
import com.brasanix.ellidiss.entity.port.dataPort.IDataPortListener;
import com.brasanix.ellidiss.entity.port.dataPort.dataPortOut.DataPortOut;
import com.brasanix.ellidiss.entity.thread.SimpleThread;
import com.brasanix.vagent.ExecUnit;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.xml.sax.SAXException;

/**
 * The input data port.
 */
public class DataPortIn extends DataPort {

    /**
     * Source data Out.
     */
    protected DataPortOut coSource;
    /**
     * Set by enable and cleared by the end exec unit; getCount reports it as 1 or 0.
     */
    protected boolean cbFresh;
    /**
     * ExecUnit to manage the end.
     */
    private final ExecUnit coEndExecUnit = new ExecUnit() {

        @Override
        public void run() {
            try {
                // If the parent is not a SimpleThread the cast fails and the error is logged as
                // SEVERE instead of propagating.
                SimpleThread loThread = (SimpleThread) DataPortIn.this.getParent();
                if (loThread.isJustComplete()) {
                    cbFresh = false;
                }
            } catch (Exception e) {
                Logger.getLogger("ellidiss").log(Level.SEVERE, "ExeUnit end error : " + DataPortIn.this.getName(), e);
            }
        }
    };
    /**
     * Size of fifo.
     */
    protected int ciSizeFifo;

    /**
     * cons.
     *
     * @param poDescriptor IPluginDescriptor;
     */
    public DataPortIn(IPluginDescriptor poDescriptor) {
        super(poDescriptor);
        ciSizeFifo = 1;
        coSource = null;
        cbFresh = false;
        coEndExecUnit.setGroup(-9);
    }


    @Override
    public void addDataPortListener(IDataPortListener poListener) {
        coDataPortListeners.add(IDataPortListener.class, poListener);
    }

    @Override
    public void removeDataPortListener(IDataPortListener poListener) {
        coDataPortListeners.remove(IDataPortListener.class, poListener);
    }


    /**
     * Enable the port with the parameter<br>
     * Fire a change state event.
     *
     * @param pSParameter String
     * @param poSource    IEntity
     */
    public void enable(String pSParameter, IEntity poSource) {
        cSParameterOld = cSParameter;
        cSParameter = pSParameter;
        // The change event is fired before the port is marked fresh, so listeners reacting to it
        // still see the previous freshness.
        fireChangeState();
        cbFresh = true;
        // The source is recorded only when the sender is an output port; otherwise the earlier
        // source is kept.
        if (poSource instanceof DataPortOut)
            coSource = (DataPortOut) poSource;
    }


    /**
     * Return the parameter.
     *
     * @return String
     */
    public String getParameter() {
        return cSParameter;

    }

    /**
     * Return the count.
     *
     * @return int
     */
    public int getCount() {
        return cbFresh ? 1 : 0;
    }

    /**
     * @return ''true'' if the input is fresh.
     */
    public boolean isFresh() {
        return cbFresh;
    }

    @Override
    public void beginTick() {
        // Errors are cleared at the start of each tick, so rendering shows only errors raised
        // during the current tick.
        coErrors.clear();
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
        // The parent becomes a listener of this port; a parent not implementing IDataPortListener
        // makes this cast throw.
        addDataPortListener((IDataPortListener) getParent());
    }

    @Override
    public void start() {
        // Unlike DataPort.start, children are not started; only the end exec unit is resumed.
        coEndExecUnit.setSuspended(false);
    }

    @Override
    public void stop() {
        coEndExecUnit.setSuspended(true);
    }
}
