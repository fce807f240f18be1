/*
 * Code whose initCode adds a single default-named plugin instruction, so each executeInstruction
 * step completes a pass, wraps to 0 and fires a Complete event.
 */
package com.brasanix.ellidiss.entity.code;

import com.brasanix.ellidiss.entity.IEntity;
import com.brasanix.ellidiss.entity.instruction.Instruction;
import com.brasanix.ellidiss.spi.PluginsRegistry;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;

public class CodeComputeExecutionTimeInfini extends Code
{

	public CodeComputeExecutionTimeInfini(IPluginDescriptor poDescriptor)
	{
		super(poDescriptor);
	}

	@Override
	public void initCode()
	{
		ciWCET = 0;

		// ciWCET becomes 1 only if the plugin is found. Nothing is cleared first, so calling
		// initCode again appends another instruction.
		final IEntity loInstruction = PluginsRegistry.getInstance().newInstance(IEntity.class, "INSTRUCTION");
		if (loInstruction != null)
		{
			Instruction loI = (Instruction)loInstruction;
			loI.setDefaultName();
			this.addInstruction(loI);
			this.addEntity(loInstruction);
			++ciWCET;
		}
	}
}
