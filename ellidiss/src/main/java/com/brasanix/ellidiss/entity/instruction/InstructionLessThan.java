/*
 * Switch case that matches when the tested value, parsed as an integer, is strictly below the
 * bound from "less" or "inf".
 */
package com.brasanix.ellidiss.entity.instruction;

import com.brasanix.ellidiss.entity.Entity;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;

public class InstructionLessThan extends InstructionCase {

    /**
     * Constructor InstructionLessThan
     *
     * @param poDescriptor
     */
    public InstructionLessThan (IPluginDescriptor poDescriptor)
    {
        super(poDescriptor);
    }

    @Override
    public double execute(Entity pEntity) {

        super.execute(pEntity);

        return 0;
    }

    @Override
    public boolean test(String pSValue){

        String lSValue = "";
        if (getProperty("less").size() != 0){
            lSValue = getProperty("less").get(0);
        }

        // Read after "less", so "inf" takes precedence. With bound 3, value 2 matches and 3 does
        // not; non-numeric text makes Integer.valueOf throw.
        if (getProperty("inf").size() != 0){
            lSValue = getProperty("inf").get(0);
        }

        int v1 = Integer.valueOf(pSValue);
        int v2 = Integer.valueOf(lSValue);

        if (v1 < v2) return true;

        return false;
    }
}
