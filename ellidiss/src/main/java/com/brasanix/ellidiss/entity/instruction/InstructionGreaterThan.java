/*
 * Switch case that matches when the tested value is strictly greater than a bound; both are read
 * as integers.
 */
package com.brasanix.ellidiss.entity.instruction;

import com.brasanix.ellidiss.entity.Entity;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;

public class InstructionGreaterThan extends InstructionCase {

    /**
     * Constructor InstructionGreaterThan
     *
     * @param poDescriptor
     */
    public InstructionGreaterThan (IPluginDescriptor poDescriptor)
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

        if (getProperty("greater").size() != 0){
            lSValue = getProperty("greater").get(0);
        }

        // When both "greater" and "sup" are set, "sup" wins because it is read last. With neither,
        // the bound stays "" and Integer.valueOf throws NumberFormatException.
        if (getProperty("sup").size() != 0){
            lSValue = getProperty("sup").get(0);
        }

        int v1 = Integer.valueOf(pSValue);
        int v2 = Integer.valueOf(lSValue);

        if (v1 > v2) return true;

        return false;

    }
}
