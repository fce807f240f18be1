package com.brasanix.vagent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The set of objects rendered at each step, in order of addition.
 */
public class Scene
{
	/**
	 * Objects of the scene. Filled while the scheduler is stopped and rendered
	 * by the scheduler thread, hence a copy-on-write list.
	 */
	private final List<IRenderableObject> coObjects = new CopyOnWriteArrayList<IRenderableObject>();

	/**
	 * Adds an object to the scene.
	 * @param poObject object to render
	 */
	public void add(IRenderableObject poObject)
	{
		coObjects.add(poObject);
	}

	/**
	 * Removes an object from the scene.
	 * @param poObject object to remove
	 */
	public void remove(IRenderableObject poObject)
	{
		coObjects.remove(poObject);
	}

	/**
	 * Removes every object from the scene.
	 */
	public void clear()
	{
		coObjects.clear();
	}

	/**
	 * Renders each object of the scene into a context. An object whose
	 * rendering fails is logged and the others are still rendered.
	 * @param poContext context of the rendering pass
	 */
	public void render(IRenderContext poContext)
	{
		for (IRenderableObject loObject : coObjects)
		{
			try
			{
				loObject.render(poContext);
			}
			catch (RuntimeException leRender)
			{
				Logger.getLogger("vagent").log(Level.WARNING, "Rendering error", leRender); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
	}
}
