package com.brasanix.ellidiss.entity.port.dataPort;

import java.util.EventListener;

/**
 * DataPort Listener.
 *
 */
public interface IDataPortListener extends EventListener {

    /**
     * Fired when a data port is fired.
     *
     * @param poEvent DataPortEvent
     */
    void onDataPort(DataPortEvent poEvent);
}
