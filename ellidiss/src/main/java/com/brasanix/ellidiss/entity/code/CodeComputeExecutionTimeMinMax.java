/*
 * Code whose length is redrawn on each computeExecutionTime call from its parent thread's min and
 * max compute times; initCode deliberately does nothing.
 */
package com.brasanix.ellidiss.entity.code;

import com.brasanix.ellidiss.entity.IEntity;
import com.brasanix.ellidiss.entity.instruction.Instruction;
import com.brasanix.ellidiss.entity.thread.SimpleThread;
import com.brasanix.ellidiss.spi.PluginsRegistry;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;

import java.util.Random;

public class CodeComputeExecutionTimeMinMax extends Code
{

	public CodeComputeExecutionTimeMinMax(IPluginDescriptor poDescriptor)
	{
		super(poDescriptor);
	}

	@Override
	public void initCode()
	{
	}

	@Override
	public void computeExecutionTime()
	{
		ciWCET = 0;

		// Clean old instructions
		this.getEntityChildren().clear();
		coInstructions.clear();

		// Children and instructions are already cleared, so with no SimpleThread parent the code
		// stays empty with ciWCET 0.
		if (this.getParent() instanceof SimpleThread)
		{
			SimpleThread loParentThread = (SimpleThread) this.getParent();

			int min = loParentThread.getComputeExecutionTimeMin();
			// The draw is inclusive: min 2 and max 5 give 2 + nextInt(4), so 2 to 5 instructions.
			// A max below min makes nextInt throw.
			int max = loParentThread.getComputeExecutionTimeMax() + 1;

			Random r = new Random();
			int liComputeExecutionTime = min + r.nextInt(max - min);

			for (int i = 0; i < liComputeExecutionTime; ++i)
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
