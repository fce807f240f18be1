/*
 * Wraps an Instruction for the vagent rendering layer by attaching one rendering of type "Text".
 */
package com.brasanix.ellidiss.entity.instruction;

import com.brasanix.vagent.DefaultRenderable;
import com.brasanix.vagent.IRenderContext;
import com.brasanix.vagent.IRenderableObject;
import com.brasanix.vagent.IRendering;

public class RenderableInstruction extends DefaultRenderable<Instruction>
{
	public RenderableInstruction(Instruction poDevice)
	{
		super(poDevice);

		this.attachRendering(new IRendering()
		{
			@Override
			public IRenderableObject getObject() {
				// Reports the wrapper, not the wrapped Instruction, as the rendered object.
				return RenderableInstruction.this;
			}

			@Override
			public String getType() {
				return "Text";
			}

			@Override
			public void render(IRenderContext poContext)
			{
			}
		});
	}
}
