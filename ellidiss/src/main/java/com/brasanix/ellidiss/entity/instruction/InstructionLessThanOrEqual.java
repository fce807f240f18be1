/*
 * Switch case that matches when the tested value is at most the bound from "less_equal" or
 * "inf_equal", compared as integers.
 */
package com.brasanix.ellidiss.entity.instruction;

import com.brasanix.ellidiss.entity.Entity;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;

public class InstructionLessThanOrEqual extends InstructionCase {

    /**
     * Constructor InstructionLessThanOrEqual
     *
     * @param poDescriptor
     */
    public InstructionLessThanOrEqual (IPluginDescriptor poDescriptor)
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
        if (getProperty("less_equal").size() != 0){
            lSValue = getProperty("less_equal").get(0);
        }
        // "inf_equal" overrides "less_equal" when both are present. Bound 3 accepts 3 and 2 but
        // rejects 4; a missing or non-numeric bound throws NumberFormatException.
        if (getProperty("inf_equal").size() != 0){
            lSValue = getProperty("inf_equal").get(0);
        }

        int v1 = Integer.valueOf(pSValue);
        int v2 = Integer.valueOf(lSValue);

        if (v1 <= v2) return true;

        return false;
    }
}
