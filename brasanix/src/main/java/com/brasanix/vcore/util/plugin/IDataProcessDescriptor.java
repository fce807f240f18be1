package com.brasanix.vcore.util.plugin;

/**
 * Generic interface implemented by all descriptors of input or output
 * plugins.
 */
public interface IDataProcessDescriptor extends IPluginDescriptor {

    /**
     * Returns the names of the formats supported, or null if none specified.
     * @return An array of names, or null.
     */
    String[] getFormatNames ();

    /**
     * Returns the file suffixes, for the file formats supported
     * by this plugin.
     * @return An array of suffixes (without the '.' in front).
     */
    String[] getFileSuffixes ();

    /**
     * Get the MIME types for the file formats supported, or null
     * if none specified.
     * @return An array of MIME types, or null.
     */
    String[] getMIMETypes ();
}
