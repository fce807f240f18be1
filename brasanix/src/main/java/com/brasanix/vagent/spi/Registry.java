package com.brasanix.vagent.spi;

import com.brasanix.vagent.render.ISceneViewport;
import com.brasanix.vagent.render.TextSceneViewport;
import com.brasanix.vagent.render.gui.IRenderComponent;

/**
 * Creates the viewports and the render components of the engine.
 */
public final class Registry
{
	/** The instance. */
	private static final Registry coRegistry = new Registry();

	/**
	 * Private constructor of the singleton.
	 */
	private Registry()
	{
	}

	/**
	 * Returns the registry.
	 * @return the process-wide registry
	 */
	public static Registry getRegistry()
	{
		return coRegistry;
	}

	/**
	 * Creates a viewport for a type of rendering.
	 * @param pSType type of the viewport, such as "Text"
	 * @return the viewport, or null when the type is not available
	 */
	public ISceneViewport createSceneViewport(String pSType)
	{
		if ("Text".equals(pSType)) //$NON-NLS-1$
		{
			return new TextSceneViewport();
		}
		return null;
	}

	/**
	 * Creates a render component through its constructor taking the arguments.
	 * @param poClass class of the component
	 * @param paSArgs arguments of the component
	 * @return the component
	 * @throws ReflectiveOperationException if the component cannot be built
	 */
	public IRenderComponent createRenderComponent(Class<?> poClass, String[] paSArgs) throws ReflectiveOperationException
	{
		return (IRenderComponent) poClass.getConstructor(String[].class).newInstance(new Object[] { paSArgs });
	}
}
