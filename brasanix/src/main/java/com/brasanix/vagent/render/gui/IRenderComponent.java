package com.brasanix.vagent.render.gui;

/**
 * A component that shows the viewports of a container.
 */
public interface IRenderComponent
{
	/**
	 * Binds the component to the viewports it shows.
	 * @param poContainer the viewports
	 */
	void setViewports(ViewportContainer poContainer);
}
