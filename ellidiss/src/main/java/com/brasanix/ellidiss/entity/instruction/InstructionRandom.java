/*
 * Assigns a random integer between two bounds to a named variable. The "lvalue", "min" and "max"
 * properties must all be present, each with at least one entry; otherwise nothing happens. Bounds
 * are accepted in either order. A non-integer bound records an error through addError instead of
 * assigning.
 */
package com.brasanix.ellidiss.entity.instruction;

import com.brasanix.ellidiss.entity.Entity;
import com.brasanix.ellidiss.entity.IEntity;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class InstructionRandom extends Instruction {

    public InstructionRandom (IPluginDescriptor poDescriptor)
    {
        super(poDescriptor);
    }

    @Override
    public void processInstruction(IEntity poCode){
        String lvalueStr, lSmin, lSmax;
        lvalueStr = null;
        lSmin = null;
        lSmax = null;

        HashMap<String,ArrayList<String>> loProperties = getProperties();
        if (loProperties.containsKey("lvalue") && loProperties.containsKey("min") && loProperties.containsKey("max"))
        {
            ArrayList<String> values = loProperties.get("lvalue");
            if (values.size() > 0) lvalueStr =  values.get(0);

            values = loProperties.get("min");
            if (values.size() > 0) lSmin =  values.get(0);

            values = loProperties.get("max");
            if (values.size() > 0) lSmax =  values.get(0);

        }

        if (lvalueStr == null || lSmin == null || lSmax == null) return;

        try {
            int min = Integer.valueOf(lSmin);
            int max = Integer.valueOf(lSmax);

            // Reversed bounds are swapped, so min 9 and max 2 behave like min 2 and max 9.
            if (max < min){
                int v = min;
                min = max;
                max = v;
            }

            // Upper bound is inclusive
            max = max + 1;

            Random r = new Random();

            // nextInt(max - min) yields 0 to max-min-1. With min 3 and max 5 raised to 6, that is
            // 0..2, giving 3, 4 or 5.
            String lSRandomValue = String.valueOf(min + r.nextInt(max - min));
            assignValue(lvalueStr, lSRandomValue);
        }
        catch (NumberFormatException poException){
            addError("Instruction RANDOM min or max must be integer", "");
        }

    }

    @Override
    public double execute(Entity poEntity) {
        super.execute(poEntity);
        processInstruction(getParent());
        return 0;
    }
}
