package com.brasanix.vagent;

/**
 * Context of one rendering pass: its type selects the renderings that take
 * part, its graphics is what they draw on.
 */
public interface IRenderContext
{
	/**
	 * Returns the type of the context, such as "Text".
	 * @return the type of the context
	 */
	String getType();

	/**
	 * Returns the object to draw on; for a "Text" context, a java.io.Writer.
	 * @return the graphics of the context
	 */
	Object getGraphics();
}
