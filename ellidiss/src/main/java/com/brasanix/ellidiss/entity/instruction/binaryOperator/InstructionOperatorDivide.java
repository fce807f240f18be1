package com.brasanix.ellidiss.entity.instruction.binaryOperator;

import com.brasanix.ellidiss.entity.IEntity;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;

/**
 * The class which defines the "Divide" instruction
 * 
 */
public class InstructionOperatorDivide extends InstructionBinaryOperator
{
	/**
	 * @param poDescriptor descriptor of the parent plugin
	 */
	public InstructionOperatorDivide( IPluginDescriptor poDescriptor )
	{
		super(poDescriptor);
	}

	/**
	 * @param poCode the code on which this instruction is executed
	 */
	@Override
	public void processInstruction(IEntity poCode)
		{
		// Passes "/" to compute, where a zero right operand yields "NaN" and results truncate
		// toward zero.
		compute("/");
		}
}
