package com.brasanix.vagent.render;

import com.brasanix.vagent.IRenderContext;
import com.brasanix.vagent.Scene;

/**
 * Viewport rendering its scene as text.
 */
public class TextSceneViewport implements ISceneViewport
{
	/** Scene shown, null until set. */
	private Scene coScene = null;

	/* 
	 * @see com.brasanix.vagent.render.ISceneViewport#setScene(com.brasanix.vagent.Scene)
	 */
	public void setScene(Scene poScene)
	{
		coScene = poScene;
	}

	/* 
	 * @see com.brasanix.vagent.render.ISceneViewport#getType()
	 */
	public String getType()
	{
		return "Text"; //$NON-NLS-1$
	}

	/* 
	 * @see com.brasanix.vagent.render.ISceneViewport#render(com.brasanix.vagent.IRenderContext)
	 */
	public void render(IRenderContext poContext)
	{
		if (coScene != null)
		{
			coScene.render(poContext);
		}
	}
}
