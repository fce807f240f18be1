/*
 * Code whose instructions come from its parent thread's compute execution time rather than from
 * its children: initCode appends that many default-named plugin instructions to both the
 * instruction list and the children.
 */
package com.brasanix.ellidiss.entity.code;

import com.brasanix.ellidiss.entity.IEntity;
import com.brasanix.ellidiss.entity.instruction.Instruction;
import com.brasanix.ellidiss.entity.thread.SimpleThread;
import com.brasanix.ellidiss.spi.PluginsRegistry;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;

public class CodeComputeExecutionTime extends Code
{

	public CodeComputeExecutionTime(IPluginDescriptor poDescriptor)
	{
		super(poDescriptor);
	}

	@Override
	public void initCode()
	{
		ciWCET = 0;

		// With no SimpleThread parent nothing is added and ciWCET stays 0. The list is not cleared
		// and no snapshot is stored, so ciWCET counts only this call's instructions; for example,
		// a thread compute time of 3 gives 3.
		if (this.getParent() instanceof SimpleThread)
		{
			SimpleThread loParentThread = (SimpleThread) this.getParent();

			for (int i = 0; i < loParentThread.getComputeExecutionTime(); ++i)
			{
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
	}
}
