package com.brasanix.ellidiss.entity.instruction.binaryOperator;

import com.brasanix.ellidiss.entity.IEntity;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;

/**
 * The class which defines the "Minus" instruction
 * 
 */
public class InstructionOperatorMinus extends InstructionBinaryOperator
{
	/**
	 * @param poDescriptor the plugin descriptor
	 */
	public InstructionOperatorMinus( IPluginDescriptor poDescriptor )
	{
		super(poDescriptor);
	}

	/**
	 * @param poCode the code on which this instruction is executed
	 */
	@Override
	public void processInstruction(IEntity poCode)
		{
		// Computes rvalue1 minus rvalue2 in int arithmetic; operand order matters, so 3 and 5 give
		// -2.
		compute("-");
		}
}
