package com.brasanix.ellidiss.entity.instruction;

import com.brasanix.ellidiss.entity.Entity;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;

/**
 * Class InstructionCase.
 */
public class InstructionCase extends Instruction {
	
	/**
	 * Instantiates a new instruction case.
	 */
	public InstructionCase(IPluginDescriptor poDescriptor) {
		super(poDescriptor);
	}
	
	/**
	 * @see Instruction.execute
	 */
	public double execute(Entity poEntity) {
		// The base execute has no effect, and a case adds no duration of its own.
		super.execute(poEntity);
		return 0.0;
	}
	
	/**
	 * Test if the value match with the property, 'equal' or 'case'.
	 *
	 * @param pSValue the ps value
	 * @return true, if successful
	 */
	public boolean test(String pSValue) {
		// When both properties are set, "equal" overrides "case".
		String lSValue = "";
		if (getProperty("case").size() != 0)
			lSValue = getProperty("case").get(0);
		if (getProperty("equal").size() != 0)
			lSValue = getProperty("equal").get(0);
		return (lSValue.equals(pSValue));
	}
}
