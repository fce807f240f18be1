package com.brasanix.vagent;

/**
 * An object that a {@link Scene} renders.
 */
public interface IRenderableObject
{
	/**
	 * Renders this object into a context.
	 * @param poContext context of the rendering pass
	 */
	void render(IRenderContext poContext);
}
