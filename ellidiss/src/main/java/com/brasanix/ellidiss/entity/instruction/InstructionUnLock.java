/*
 * Send instruction that signals its target port with ">" in place of the default "!".
 */
package com.brasanix.ellidiss.entity.instruction;

import com.brasanix.ellidiss.entity.Entity;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;

public class InstructionUnLock extends InstructionSend {

    /**
     * Constructor InstructionUnLock
     *
     * @param poDescriptor
     */
    public InstructionUnLock (IPluginDescriptor poDescriptor)
    {
        super(poDescriptor);
    }


    @Override
    public double execute(Entity poEntity) {

        // Set before super.execute so the processInstruction it triggers enables the port with
        // ">".
        cSParameter = ">";

        super.execute(poEntity);

        return 0;
    }
}
