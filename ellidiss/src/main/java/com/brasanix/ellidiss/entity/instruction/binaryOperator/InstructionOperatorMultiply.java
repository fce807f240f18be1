package com.brasanix.ellidiss.entity.instruction.binaryOperator;

import com.brasanix.ellidiss.entity.IEntity;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;

/**
 * The class which defines the "Multiply" instruction
 * 
 */
public class InstructionOperatorMultiply extends InstructionBinaryOperator
{
	/**
	 * @param poDescriptor the plugin descriptor
	 */
	public InstructionOperatorMultiply( IPluginDescriptor poDescriptor )
	{
		super(poDescriptor);
	}

	/**
	 * @param poCode the code on which this instruction is executed
	 */
	@Override
	public void processInstruction(IEntity poCode)
		{
		// int multiplication wraps on overflow, so 65536 * 65536 gives 0; the parameter poCode is
		// ignored.
		compute("*");
		}
}
