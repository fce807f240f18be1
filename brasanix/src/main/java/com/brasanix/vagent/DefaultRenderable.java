package com.brasanix.vagent;

import java.util.ArrayList;
import java.util.List;

/**
 * A renderable object that shows its internal data through the renderings
 * attached to it.
 * @param <T> type of the internal data
 */
public class DefaultRenderable<T extends IInternalData> implements IRenderableObject
{
	/** Data shown by this object. */
	private final T coData;

	/** Attached renderings, in order of attachment. */
	private final List<IRendering> coRenderings = new ArrayList<IRendering>();

	/**
	 * Constructor.
	 * @param poData data shown by this object
	 */
	protected DefaultRenderable(T poData)
	{
		coData = poData;
	}

	/**
	 * Returns the data shown by this object.
	 * @return the internal data
	 */
	public T getInternalData()
	{
		return coData;
	}

	/**
	 * Attaches a rendering to this object.
	 * @param poRendering rendering to attach
	 */
	protected void attachRendering(IRendering poRendering)
	{
		coRenderings.add(poRendering);
	}

	/**
	 * Renders this object through each attached rendering of the context's type.
	 * @param poContext context of the rendering pass
	 */
	public void render(IRenderContext poContext)
	{
		for (IRendering loRendering : coRenderings)
		{
			if (loRendering.getType().equals(poContext.getType()))
			{
				loRendering.render(poContext);
			}
		}
	}
}
