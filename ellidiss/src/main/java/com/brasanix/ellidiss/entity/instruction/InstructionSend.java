/*
 * Emits on an outgoing port of the enclosing thread and records what was sent. The port is found
 * by joining the thread id with the event id from setValue and resolving it through
 * Entity.getEntity. The port's class then decides how it is enabled: resource requests, subprogram
 * requests and plain event ports get cSParameter, while data and event data ports get the
 * evaluated "data" operand. A non-empty sent value is stored on the thread under the same joined
 * id. Subclasses change cSParameter before execute to send a different signal.
 */
package com.brasanix.ellidiss.entity.instruction;

import com.brasanix.ellidiss.entity.Entity;
import com.brasanix.ellidiss.entity.IEntity;
import com.brasanix.ellidiss.entity.code.Code;
import com.brasanix.ellidiss.entity.port.dataPort.dataPortOut.DataPortOut;
import com.brasanix.ellidiss.entity.port.eventPort.eventPortOut.EventDataPortOut;
import com.brasanix.ellidiss.entity.port.eventPort.eventPortOut.EventPortOut;
import com.brasanix.ellidiss.entity.port.eventPort.eventPortOut.RequireResource;
import com.brasanix.ellidiss.entity.port.eventPort.eventPortOut.RequireSubProgram;
import com.brasanix.ellidiss.entity.thread.SimpleThread;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class InstructionSend extends Instruction {

    protected String cSEventId = "";
    /**
     * Signal passed to event ports, "!" by default; InstructionLock and InstructionUnLock replace
     * it.
     */
    protected String cSParameter = "!";


    /**
     * Constructor InstructionSend
     *
     * @param poDescriptor
     */
    public InstructionSend (IPluginDescriptor poDescriptor)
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
        loEntityPort = Entity.getEntity(evtId);

        if (loEntityPort == null) return;

        // Tested before the general EventPortOut branch. Here lSValue stays "", so nothing is
        // stored on the thread for these requests.
        if (loEntityPort instanceof RequireResource || loEntityPort instanceof RequireSubProgram)
        {
            ((EventPortOut)loEntityPort).enable(cSParameter);
        }
        else if (loEntityPort instanceof DataPortOut || loEntityPort instanceof EventDataPortOut)
        {
            ArrayList<String> values = getProperty("data");
            if (values != null && values.size() != 0){
                lSValue = getOperandValue(values.get(0));

                if (loEntityPort instanceof DataPortOut) {
                    ((DataPortOut) loEntityPort).enable(lSValue);
                    // The stored value is read back from the port after enable rather than taken
                    // from the operand.
                    lSValue = ((DataPortOut)loEntityPort).getParameter();
                }
                else if (loEntityPort instanceof EventDataPortOut){
                    ((EventDataPortOut)loEntityPort).enable(lSValue);
                    lSValue = ((EventDataPortOut)loEntityPort).getParameter();
                }
            }
        }
        else if (loEntityPort instanceof EventPortOut){

            lSValue = cSParameter;

            ((EventPortOut)loEntityPort).enable(cSParameter);
        }
        else if (!(loEntityPort instanceof Code)){
            // An id that resolves to a Code entity is passed over without a log entry; any other
            // unmatched type is reported.
            Logger.getLogger("ellidiss").log(Level.SEVERE, "No event or data port for '" + evtId + "'");
        }

        // The thread must be a SimpleThread for this cast. For example, thread "T1" sending "5" on
        // "out" stores "5" under "T1.out".
        if (!"".equals(lSValue)) {
            ((SimpleThread)loThread).storedPortOutValue(loThreadId+"."+cSEventId, lSValue);
        }

    }

    @Override
    public double execute(Entity poEntity) {

        super.execute(poEntity);

        processInstruction(getParent());

        return 0;
    }
}
