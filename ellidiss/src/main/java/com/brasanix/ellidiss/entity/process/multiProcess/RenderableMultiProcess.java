/*
 * Gives a MultiProcess a renderable object with a single "Text" rendering. Its render method
 * writes nothing, so the multi process itself adds no line to text output. Its slots are drawn by
 * their own renderables.
 */
package com.brasanix.ellidiss.entity.process.multiProcess;

import com.brasanix.vagent.DefaultRenderable;
import com.brasanix.vagent.IRenderContext;
import com.brasanix.vagent.IRenderableObject;
import com.brasanix.vagent.IRendering;

/**
 * The RenderableMultiProcess class is the rendering of the process.
 */
public class RenderableMultiProcess extends DefaultRenderable<MultiProcess>
{
//////////////////////////////////////////////////////////////////////////////////////////////////
// Constructors

	/**
	 * Default constructor.
	 * 
	 * @param poProcess abstract entity
	 */
	public RenderableMultiProcess(MultiProcess poProcess)
	{
		super(poProcess);

		attachRendering(new IRendering()
		{
			@Override
			public String getType()
			{
				return "Text";
			}

			@Override
			public IRenderableObject getObject()
			{
				return RenderableMultiProcess.this;
			}

			@Override
			public void render(IRenderContext poContext)
			{
			}
		});
	}
}
