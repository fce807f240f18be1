package com.brasanix.vagent.render;

import com.brasanix.vagent.IRenderContext;
import com.brasanix.vagent.Scene;

/**
 * A view on a scene, rendered into the contexts of one type.
 */
public interface ISceneViewport
{
	/**
	 * Sets the scene shown by this viewport.
	 * @param poScene the scene
	 */
	void setScene(Scene poScene);

	/**
	 * Returns the type of the contexts this viewport renders into, such as "Text".
	 * @return the type of the viewport
	 */
	String getType();

	/**
	 * Renders the scene into a context.
	 * @param poContext context of the rendering pass
	 */
	void render(IRenderContext poContext);
}
