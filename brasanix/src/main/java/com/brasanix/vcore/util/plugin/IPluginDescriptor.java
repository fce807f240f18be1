package com.brasanix.vcore.util.plugin;

import com.brasanix.vcore.util.version.IVersionDescriptor;

/**
 * Generic interface implemented by all descriptors of plugins.
 */
public interface IPluginDescriptor {

    /**
     * Returns version informations for the plugin.
     * If null is returned, it means this information is not specified.
     * @return The plugin's version descriptor, or null.
     */
    IVersionDescriptor getVersionInfos ();

    /**
     * The plugin name.
     * @return  The plugin name.
     */
    String getName ();

    /**
     * Returns the plugin class associated with this descriptor.
     * @return the plugin class.
     */
    Class<?> getPluginClass ();
}
