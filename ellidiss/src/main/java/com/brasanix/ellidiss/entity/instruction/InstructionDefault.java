package com.brasanix.ellidiss.entity.instruction;

import com.brasanix.ellidiss.entity.Entity;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;

/**
 * Class InstructionDefault. Just a default behavior of a switch case
 * instruction
 */
public class InstructionDefault extends Instruction {

	/**
	 * Instantiates a new instruction default.
	 */
	public InstructionDefault(IPluginDescriptor poDescriptor) {
		super(poDescriptor);
	}

	/**
	 * @see Instruction.execute
	 */
	public double execute(Entity poEntity) {
		// A default branch does no work itself and takes no duration.
		super.execute(poEntity);
		return 0.0;
	}

}
