/*
 * A data port whose state is a single string parameter: the empty string means disabled and any
 * other value means enabled. Subclasses set the parameter, and disable clears it while keeping the
 * previous value as the old state, then fires a state change. Data port listeners live in a shared
 * Swing listener list that subclasses add to and walk when firing events.
 */
package com.brasanix.ellidiss.entity.port.dataPort;

import com.brasanix.ellidiss.entity.IEntity;
import com.brasanix.ellidiss.entity.port.Port;
import com.brasanix.vagent.IRenderableObject;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;

import javax.swing.event.EventListenerList;

public class DataPort extends Port {


    /**
     * Current value of the port; isEnable treats only the empty string as disabled.
     */
    protected String cSParameter;
    /**
     * Value before the last change, overwritten by disable and by the subclasses' enable methods.
     */
    protected String cSParameterOld;
    public final EventListenerList coDataPortListeners;

    /**
     * cons.
     *
     * @param poDescriptor IPluginDescriptor;
     */
    public DataPort(IPluginDescriptor poDescriptor) {
        super(poDescriptor);
        cSParameter = "";
        cSParameterOld = cSParameter;
        coDataPortListeners = new EventListenerList();
    }


    public void addDataPortListener(IDataPortListener poListener) {
        coDataPortListeners.add(IDataPortListener.class, poListener);
    }

    public void removeDataPortListener(IDataPortListener poListener) {
        coDataPortListeners.remove(IDataPortListener.class, poListener);
    }

    public boolean isEnable() {
        return !"".equals(cSParameter);
    }

    public void disable() {
        cSParameterOld = cSParameter;
        cSParameter = "";
        fireChangeState();
    }

    @Override
    public void start() {
        // Lifecycle calls are forwarded to each child entity in list order.
        for (IEntity loEntity : coChildren) {
            loEntity.start();
        }
    }

    @Override
    public void stop() {
        for (IEntity loEntity : coChildren) {
            loEntity.stop();
        }
    }

    @Override
    public DataPort clone() {
        return null;
    }

    @Override
    public IRenderableObject createRenderable() {
        return new RenderableDataPort(this);
    }

}
