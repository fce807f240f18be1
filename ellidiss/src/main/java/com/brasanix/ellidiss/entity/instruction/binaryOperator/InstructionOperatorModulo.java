package com.brasanix.ellidiss.entity.instruction.binaryOperator;

import com.brasanix.ellidiss.entity.IEntity;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;

/**
 * The class which defines the "Modulo" instruction
 * 
 */
public class InstructionOperatorModulo extends InstructionBinaryOperator
{
	/**
	 * @param poDescriptor the plugin descriptor
	 */
	public InstructionOperatorModulo( IPluginDescriptor poDescriptor )
	{
		super(poDescriptor);
	}

	/**
	 * @param poCode the code on which this instruction is executed
	 */
	@Override
	public void processInstruction(IEntity poCode)
		{
		// The remainder takes the sign of rvalue1, so -7 % 3 gives -1; a zero rvalue2 yields
		// "NaN".
		compute("%");
		}
}
