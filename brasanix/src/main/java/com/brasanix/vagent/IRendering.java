package com.brasanix.vagent;

/**
 * One way of rendering an object, for the contexts of one type.
 */
public interface IRendering
{
	/**
	 * Returns the type of the contexts this rendering draws into, such as "Text".
	 * @return the type of the rendering
	 */
	String getType();

	/**
	 * Returns the renderable object this rendering belongs to.
	 * @return the rendered object
	 */
	IRenderableObject getObject();

	/**
	 * Draws the object into the context.
	 * @param poContext context of the rendering pass
	 */
	void render(IRenderContext poContext);
}
