/*
 * Switch case that matches when the tested value is at least the bound from the "greater_equal" or
 * "sup_equal" property, compared as integers.
 */
package com.brasanix.ellidiss.entity.instruction;

import com.brasanix.ellidiss.entity.Entity;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;

public class InstructionGreaterThanOrEqual extends InstructionCase {

    /**
     * Constructor InstructionGreaterThanOrEqual
     *
     * @param poDescriptor
     */
    public InstructionGreaterThanOrEqual (IPluginDescriptor poDescriptor)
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
        if (getProperty("greater_equal").size() != 0){
            lSValue = getProperty("greater_equal").get(0);
        }

        // "sup_equal" overrides "greater_equal" when both exist. With bound 5, values 5 and 6
        // match but 4 does not; a non-integer operand throws NumberFormatException.
        if (getProperty("sup_equal").size() != 0){
            lSValue = getProperty("sup_equal").get(0);
        }

        int v1 = Integer.valueOf(pSValue);
        int v2 = Integer.valueOf(lSValue);

        if (v1 >= v2) return true;

        return false;
    }
}
