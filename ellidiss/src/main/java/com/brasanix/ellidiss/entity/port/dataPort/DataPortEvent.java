package com.brasanix.ellidiss.entity.port.dataPort;

import com.brasanix.ellidiss.entity.IEntity;

import java.util.EventObject;

/**
 * DataPort Event.
 *
 */
public class DataPortEvent extends EventObject {

    static final long serialVersionUID = 0L;
    public IEntity coParent;
    public IEntity coSource;
    public String cSParameter;

    /**
     * Init internal values and associated with the other interfaces.
     *
     * @param poEntity IEntity
     * @param poParent IEntity
     * @param pSParameter String
     * @param poSource IEntity
     */
    public DataPortEvent(IEntity poEntity, IEntity poParent, String pSParameter, IEntity poSource) {
        // The entity passed to super is the event source. coSource is a separate entity and may be
        // null, as DataPortOut passes it.
        super(poEntity);
        coParent = poParent;
        cSParameter = pSParameter;
        coSource = poSource;
    }
}
