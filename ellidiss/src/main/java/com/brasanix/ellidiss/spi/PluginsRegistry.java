package com.brasanix.ellidiss.spi;

import com.brasanix.ellidiss.IPluginInstance;
import com.brasanix.vcore.util.plugin.DefaultDataProcessRegistry;
import com.brasanix.vcore.util.plugin.IDataProcessDescriptor;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Plugins registry of the application.
 * @see com.brasanix.vcore.util.plugin.DefaultDataProcessRegistry
 */
public class PluginsRegistry extends DefaultDataProcessRegistry {
	/**
	 * Instance of this singleton.
	 */
	private static final PluginsRegistry coInstance = new PluginsRegistry();
	/**
	 * Parameters types of the plugin constructors.
	 */
	private static final Class<?>[] CONSTR_ARGS = { IPluginDescriptor.class };

	/**
	 * Get the instance of this singleton.
	 * 
	 * @return the instance
	 */
	public static PluginsRegistry getInstance() {
		// Created eagerly when the class is loaded, so every caller shares one registry.
		return coInstance;
	}

	/**
	 * Constructor.
	 */
	private PluginsRegistry() {
		// Descriptor categories the base registry is built with. A new plugin category needs its
		// descriptor interface added here.
		super(new Class[] { IComponentDescriptor.class, IParserDescriptor.class,
				IDispatchProtocolDescriptor.class,
				ISchedulingProtocolDescriptor.class,
				IDequeueProtocolDescriptor.class,
				IConcurrencyControlProtocolDescriptor.class,
				IOutputTimeDescriptor.class, IHTTPParameterDescriptor.class });
	}

	/**
	 * Create a new instance of the specified plugin element.
	 * 
	 * @param poElementType
	 *            type of the element
	 * @param pSName
	 *            name of the required plugin
	 * @return the new plugin instance, <code>null</code> if no plugin was
	 *         found for the specified name in the specified category
	 */
	public <T extends IPluginInstance> T newInstance(final Class<T> poElementType, final String pSName) {
		Class<? extends IPluginDescriptor> loDescriptorClass;
		try {
			// getDeclaredField only sees fields declared on poElementType itself, so each plugin
			// interface needs its own static DESCRIPTOR_TYPE; an inherited one is not found. Any
			// failure here, including a non-static field, throws an InternalError instead of
			// returning null.
			final Field loField = poElementType
					.getDeclaredField("DESCRIPTOR_TYPE"); //$NON-NLS-1$
			loField.setAccessible(true);
			loDescriptorClass = (Class<? extends IPluginDescriptor>) loField
					.get(null);
		} catch (Exception lePb) {
			throw new InternalError(
					"DESCRIPTOR_TYPE field of a IPluginInstance interface is not reachable."); //$NON-NLS-1$
		}

		final IPluginDescriptor loDescriptor = getDescriptorByName(
				loDescriptorClass, pSName);
		// Null means no plugin has this name. Construction failures below also return null after
		// logging, so callers cannot tell the two apart.
		if (loDescriptor == null) {
			return null;
		} else {
			try {
				// The plugin class must declare a constructor whose single parameter type is
				// exactly IPluginDescriptor. It may be non-public because access is forced below.
				final Constructor<?> loConstructor = loDescriptor
						.getPluginClass().getDeclaredConstructor(CONSTR_ARGS);
				loConstructor.setAccessible(true);
				// The cast to T is unchecked and erases to IPluginInstance, so a plugin class of
				// the wrong kind fails in the caller's assignment, not here.
				return (T) loConstructor.newInstance(loDescriptor);
			} catch (InstantiationException leInstantiation) {
				Logger.getLogger("ellidiss").log(Level.SEVERE, //$NON-NLS-1$
						"An exception has occured while instantiating '" //$NON-NLS-1$
								+ poElementType.getName() + "' plugin of type " //$NON-NLS-1$
								+ pSName,
						leInstantiation);
				return null;
			} catch (IllegalAccessException leIllegalAccess) {
				Logger
						.getLogger("ellidiss") //$NON-NLS-1$
						.log(
								Level.SEVERE,
								"An illegal access error has occured while instantiating '" //$NON-NLS-1$
										+ poElementType.getName()
										+ "' plugin of type " + pSName, //$NON-NLS-1$
								leIllegalAccess);
				return null;
			} catch (InvocationTargetException leTarget) {
				Logger.getLogger("ellidiss").log(Level.SEVERE, //$NON-NLS-1$
						"An exception has been thrown while instantiating '" //$NON-NLS-1$
								+ poElementType.getName() + "' plugin of type " //$NON-NLS-1$
								+ pSName,
						leTarget);
				return null;
			} catch (NoSuchMethodException leNotFound) {
				// Logged without a stack trace, since the missing constructor is the whole cause.
				Logger.getLogger("ellidiss").log(Level.SEVERE, //$NON-NLS-1$
						"Invalid '" + poElementType.getName() //$NON-NLS-1$
								+ "' plugin of type " //$NON-NLS-1$
						+ pSName
						+ " : need a constructor with IPluginDescriptor argument."); //$NON-NLS-1$
				return null;
			}
		}
	}

	/**
	 * Create a new instance of the specified plugin element.
	 * 
	 * @param poElementType
	 *            type of the element
	 * @param pSExtension
	 *            extension for which a plugin is required
	 * @return the new plugin instance, <code>null</code> if no plugin was
	 *         found for the specified extension in the specified category
	 */
	public <T extends IPluginInstance> T newInstanceByExtension(final Class<T> poElementType,
			final String pSExtension) {
		Class<? extends IDataProcessDescriptor> loDescriptorClass;
		try {
			final Field loField = poElementType
					.getDeclaredField("DESCRIPTOR_TYPE"); //$NON-NLS-1$
			loField.setAccessible(true);
			loDescriptorClass = (Class<? extends IDataProcessDescriptor>) loField
					.get(null);
		} catch (Exception lePb) {
			throw new InternalError(
					"DESCRIPTOR_TYPE field of a IPluginInstance interface is not reachable."); //$NON-NLS-1$
		}

		// Here DESCRIPTOR_TYPE must name an IDataProcessDescriptor subtype, such as
		// IParserDescriptor, because the lookup is by file suffix. The earlier cast does not check
		// this.
		final IDataProcessDescriptor loDescriptor = getDescriptorByFileSuffix(
				loDescriptorClass, pSExtension);
		if (loDescriptor == null) {
			return null;
		} else {
			try {
				final Constructor<?> loConstructor = loDescriptor
						.getPluginClass().getDeclaredConstructor(CONSTR_ARGS);
				loConstructor.setAccessible(true);
				return (T) loConstructor.newInstance(loDescriptor);
			} catch (InstantiationException leInstantiation) {
				Logger.getLogger("ellidiss").log( //$NON-NLS-1$
						Level.SEVERE,
						"An exception has occured while instantiating '" //$NON-NLS-1$
								+ poElementType.getName()
								+ "' plugin for decoding ." + pSExtension //$NON-NLS-1$
								+ " file.", leInstantiation); //$NON-NLS-1$
				return null;
			} catch (IllegalAccessException leIllegalAccess) {
				Logger.getLogger("ellidiss").log( //$NON-NLS-1$
						Level.SEVERE,
						"An illegal access error has occured while instantiating '" //$NON-NLS-1$
								+ poElementType.getName()
								+ "' plugin for decoding ." + pSExtension //$NON-NLS-1$
								+ " file.", leIllegalAccess); //$NON-NLS-1$
				return null;
			} catch (InvocationTargetException leTarget) {
				Logger.getLogger("ellidiss").log( //$NON-NLS-1$
						Level.SEVERE,
						"An exception has been thrown while instantiating '" //$NON-NLS-1$
								+ poElementType.getName()
								+ "' plugin for decoding ." + pSExtension //$NON-NLS-1$
								+ " file.", leTarget); //$NON-NLS-1$
				return null;
			} catch (NoSuchMethodException leNotFound) {
				Logger.getLogger("ellidiss") //$NON-NLS-1$
						.log(
								Level.SEVERE,
								"Invalid '"
										+ poElementType.getName() //$NON-NLS-1$
										+ "' plugin for decoding ." + pSExtension + " file." //$NON-NLS-1$ //$NON-NLS-2$
										+ " : need a constructor with IPluginDescriptor argument."); //$NON-NLS-1$ 
				return null;
			}
		}
	}
}
