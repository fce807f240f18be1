/*
 * Picks one branch of child instructions and splices it into the nearest enclosing Code. The
 * switch value comes from the first "switch" property. Each InstructionCase child is tested with
 * it, as text, in child order, and the first match supplies its children to Code.insertCode. With
 * no match or no switch value, the children of an InstructionDefault child are inserted instead,
 * or an empty list when there is none.
 */
package com.brasanix.ellidiss.entity.instruction;

import com.brasanix.ellidiss.entity.Entity;
import com.brasanix.ellidiss.entity.IEntity;
import com.brasanix.ellidiss.entity.code.Code;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;

import java.util.ArrayList;

public class InstructionSwitch extends Instruction {

    /**
     * Constructor InstructionSwitch
     *
     * @param poDescriptor
     */
    public InstructionSwitch (IPluginDescriptor poDescriptor)
    {
        super(poDescriptor);
    }


    public int getSwitchValue(){

        // Integer.MIN_VALUE marks a missing "switch" property, so a switch that evaluates to that
        // number also takes the default path.
        int liSwitchValue = Integer.MIN_VALUE;

        ArrayList<String> switchData = getProperty("switch");

        if (switchData != null && switchData.size() != 0)
        {
            liSwitchValue = getValue(switchData.get(0));
        }

        return liSwitchValue;
    }

    @Override
    public void processInstruction(IEntity poEntity){

        // find parent code
        IEntity loEntity = poEntity;

        // Walks up from the given entity, which may itself be the Code; with no Code ancestor the
        // switch does nothing.
        while (!(loEntity instanceof Code) && loEntity != null){
            loEntity = loEntity.getParent();
        }


        Code loCode = null;
        if (loEntity instanceof Code) {
            loCode = (Code) loEntity;
        }
        else {
            return;
        }

        InstructionDefault loInstructionDefault = null;
        // There is no break here, so if several InstructionDefault children exist, the last one is
        // used.
        for (IEntity loSwitchChildren : getEntityChildren())
        {
            if (loSwitchChildren instanceof InstructionDefault){
                loInstructionDefault = ((InstructionDefault)loSwitchChildren);
            }
        }

        int liSwitchValue = getSwitchValue();

        if (liSwitchValue == Integer.MIN_VALUE) {

            if (loInstructionDefault != null)
                loCode.insertCode(loInstructionDefault.getEntityChildren());
            else
                loCode.insertCode(new ArrayList<IEntity>());

            return;
        }

        String switchValue = String.valueOf(liSwitchValue);

        InstructionCase loSelectedCase = null;
        for (IEntity loSwitchChildren : getEntityChildren())
        {
            if (!(loSwitchChildren instanceof InstructionCase)) continue;

            InstructionCase loInstructionCase = (InstructionCase)loSwitchChildren;

            // Test case value
            boolean lbTest =  loInstructionCase.test(switchValue);

            // The first match wins: with value 7, a "greater" 5 case placed before a "less" 9 case
            // is chosen, although both match.
            if (lbTest)
            {
                loSelectedCase = loInstructionCase;
                break;
            }
        }

        if (loSelectedCase != null)
            loCode.insertCode(loSelectedCase.getEntityChildren());

        if (loSelectedCase == null)
        {
            if (loInstructionDefault != null)
                loCode.insertCode(loInstructionDefault.getEntityChildren());
            else
                loCode.insertCode(new ArrayList<IEntity>());
        }

    }

    @Override
    public double execute(Entity pEntity) {

        super.execute(pEntity);

        processInstruction(getParent());

        return 0;
    }
}
