/*
 * Looks up an incoming data port of the enclosing thread and checks that this instruction carries
 * a value for it. The event id given to setValue is joined to the thread id, and the result is
 * resolved through Entity.getEntity. When that entity is a DataPortIn, the first "?" property is
 * read, and an empty result is logged as severe. execute runs the base step first and then this
 * lookup.
 */
package com.brasanix.ellidiss.entity.instruction;

import com.brasanix.ellidiss.entity.Entity;
import com.brasanix.ellidiss.entity.IEntity;
import com.brasanix.ellidiss.entity.port.dataPort.dataPortIn.DataPortIn;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class InstructionGetData extends Instruction {

    /**
     * Port name relative to the thread; setValue sets it, and getEventId and getValue read it
     * back.
     */
    protected String cSEventId = "";
    protected String cSParameter = "!";


    /**
     * Constructor InstructionGetData
     *
     * @param poDescriptor
     */
    public InstructionGetData (IPluginDescriptor poDescriptor)
    {
        super(poDescriptor);
    }

    public String getEventId (){
        return cSEventId;
    }

    @Override
    public void setValue (String pSValue)
    {
        cSEventId = pSValue;
    }

    public String getValue(){
        return cSEventId;
    }


    @Override
    public void processInstruction(IEntity poCode){
        // find parent thread
        IEntity loThread = findThreadParent();

        if (loThread == null)
            return;

        // Get the thread id
        String loThreadId = loThread.getId();
        if (loThreadId == null) return;

        // Build event id
        String evtId = loThreadId+"."+cSEventId;

        String lSValue = "";

        // Find port in ellidiss thread
        IEntity loEntityPort = null;
        // With thread id "T1" and event id "in" the lookup key is "T1.in"; an unknown key ends the
        // method without logging.
        loEntityPort = Entity.getEntity(evtId);

        if (loEntityPort == null) return;

        if (loEntityPort instanceof DataPortIn)
        {
            ArrayList<String> values = getProperty("?");
            if (values != null && values.size() != 0)
                lSValue = values.get(0);

            if ("".equals(lSValue))
                Logger.getLogger("ellidiss").log(Level.SEVERE, "No data value for '" + evtId + "'");
        }
    }
    @Override
    public double execute(Entity poEntity) {

        super.execute(poEntity);

        processInstruction(getParent());

        return 0;
    }
}
