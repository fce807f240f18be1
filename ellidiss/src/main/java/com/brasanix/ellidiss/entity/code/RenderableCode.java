/*
 * Wraps a Code object as a renderable by attaching a single rendering of type "Text" whose render
 * method draws nothing.
 */
package com.brasanix.ellidiss.entity.code;

import com.brasanix.vagent.DefaultRenderable;
import com.brasanix.vagent.IRenderContext;
import com.brasanix.vagent.IRenderableObject;
import com.brasanix.vagent.IRendering;

public class RenderableCode extends DefaultRenderable< Code >
{
	public RenderableCode( Code poDevice )
	{
		super( poDevice );

		attachRendering(new IRendering() {
				public String getType()
				{
					return "Text";
				}

				public IRenderableObject getObject()
				{
					// Returns the enclosing wrapper rather than the anonymous rendering, so the
					// rendering points back to the renderable that owns it.
					return RenderableCode.this;
				}

				public void render( IRenderContext poContext )
				{
				}
			}
		);
	}
}
