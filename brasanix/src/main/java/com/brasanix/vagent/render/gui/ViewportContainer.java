package com.brasanix.vagent.render.gui;

import com.brasanix.vagent.render.ISceneViewport;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Ordered set of viewports shown by a render component.
 */
public class ViewportContainer
{
	/** Viewports, from front to back. */
	private final List<ISceneViewport> coViewports = new CopyOnWriteArrayList<ISceneViewport>();

	/**
	 * Adds a viewport behind the others.
	 * @param poViewport the viewport
	 * @return true when the viewport is added
	 */
	public boolean addViewportToBack(ISceneViewport poViewport)
	{
		return coViewports.add(poViewport);
	}

	/**
	 * Returns the viewports, from front to back.
	 * @return the viewports
	 */
	public List<ISceneViewport> getViewports()
	{
		return coViewports;
	}
}
