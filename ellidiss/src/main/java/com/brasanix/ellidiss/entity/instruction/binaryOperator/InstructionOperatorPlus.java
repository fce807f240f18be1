package com.brasanix.ellidiss.entity.instruction.binaryOperator;

import com.brasanix.ellidiss.entity.IEntity;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;

/**
 * The class which defines the "Plus" instruction
 * 
 */
public class InstructionOperatorPlus extends InstructionBinaryOperator
{
	/**
	 * @param poDescriptor the plugin descriptor
	 */
	public InstructionOperatorPlus( IPluginDescriptor poDescriptor )
	{
		super(poDescriptor);
	}

	/**
	 * @param poCode the code on which this instruction is executed
	 */
	@Override
	public void processInstruction(IEntity poCode)
		{
		// Adds the first values of rvalue1 and rvalue2 and writes the sum to lvalue; poCode is
		// ignored.
		compute("+");
		}
}
