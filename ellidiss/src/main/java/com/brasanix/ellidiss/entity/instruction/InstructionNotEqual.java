/*
 * Switch case that matches when the tested value differs from the "not_equal" property.
 */
package com.brasanix.ellidiss.entity.instruction;

import com.brasanix.ellidiss.entity.Entity;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;

public class InstructionNotEqual extends InstructionCase {

    /**
     * Constructor InstructionNotEqual
     *
     * @param poDescriptor
     */
    public InstructionNotEqual (IPluginDescriptor poDescriptor)
    {
        super(poDescriptor);
    }

    @Override
    public double execute(Entity pEntity) {

        super.execute(pEntity);

        return 0;
    }

    @Override
    public boolean test (String pSValue){

        String lSValue = "";
        if (getProperty("not_equal").size() != 0){
             lSValue = getProperty("not_equal").get(0);
        }
        // Compared as text, not numbers, so "05" and "5" count as different. With no property the
        // bound is "", so any non-empty value matches.
        return !(lSValue.equals(pSValue));
    }
}
