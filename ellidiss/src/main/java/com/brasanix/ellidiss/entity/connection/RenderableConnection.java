/*
 * Wraps a Connection object as a renderable by attaching a single rendering of type "Text" whose
 * render method draws nothing.
 */
package com.brasanix.ellidiss.entity.connection;

import com.brasanix.vagent.DefaultRenderable;
import com.brasanix.vagent.IRenderContext;
import com.brasanix.vagent.IRenderableObject;
import com.brasanix.vagent.IRendering;

public class RenderableConnection extends DefaultRenderable< Connection >
{
	public RenderableConnection( Connection poDevice )
	{
		super( poDevice );

		attachRendering(new IRendering() {
				public String getType()
				{
					return "Text";
				}

				public IRenderableObject getObject()
				{
					// Returns the enclosing wrapper rather than the anonymous rendering, so
					// callers reach the renderable that owns this rendering.
					return RenderableConnection.this;
				}

				public void render( IRenderContext poContext )
				{
				}
			}
		);
	}
}
