package com.brasanix.vcore.util.plugin;

import com.brasanix.vcore.resources.Resources;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Default implementation of a plugin registry.
 */
public class DefaultRegistry extends PluginRegistry<IPluginDescriptor> {

    /**
     * There is one list per scanned category, in registration order, and lookups return the first
     * match in that order. A category has a key here only if it was scanned.
     */
    protected final Map<Class<? extends IPluginDescriptor>,
            List<IPluginDescriptor>> coPluginCategories = new HashMap<>();


    /** Creates a new plugin registry and looks up installed plugins
     * for the given categories.
     * @param paoSearchedPluginTypes  The different kinds of plugins to
     *                                look for.
     */
    public DefaultRegistry (Class<?>[] paoSearchedPluginTypes) {

        // A category that fails to scan is reported on stderr and skipped, and the other
        // categories still load. Its list already exists by then and keeps whatever was registered
        // before the failure.
        for (int i = 0 ; i < paoSearchedPluginTypes.length ; ++ i) {
            try {
                // The cast is unchecked. Each entry is assumed to be an IPluginDescriptor subtype.
                scanForPlugins((Class<? extends IPluginDescriptor>) paoSearchedPluginTypes[i]);
            } catch (Exception lePb) {
                System.err.println(paoSearchedPluginTypes[i]
                                   + " : " +
                                   Resources.getString(PluginRegistry.class, "loading_failed")
                                   + " : " +
                                   lePb.toString());
            }
        }
    }

    @Override
    protected <C extends IPluginDescriptor> void scanForPlugins (Class<C> poPluginInterface)
            throws IOException {

        // The list must exist before the superclass scan, because that scan calls register(),
        // which adds to it. Scanning a category again replaces its list.
        coPluginCategories.put(poPluginInterface, new ArrayList<IPluginDescriptor>());
        super.scanForPlugins(poPluginInterface);
    }

    public <C extends IPluginDescriptor, P extends C> C register (Class<C> poCategory, P poPluginDescriptor) {

        List<IPluginDescriptor> loDescriptors = coPluginCategories.get(poCategory);
        // A descriptor already in the list, by equals(), is not added twice. A category that was
        // never scanned has no list and throws NullPointerException here.
        if (! loDescriptors.contains(poPluginDescriptor)) {
            loDescriptors.add(poPluginDescriptor);
        }
        return poPluginDescriptor;
    }

    /**
     * Iterator, over the plugin descriptors, in the
     * specified category of plugins.
     * @param poCategory The category of plugin. It must be an interface
     *                   extending IPluginDescriptor, and must have been
     *                   provided in the paoSearchedPluginTypes array at
     *                   construction time.
     * @return An iterator over the plugin descriptors in the specified
     * category.
     */
    public <T extends IPluginDescriptor>  Iterator<T> iterator (Class<T> poCategory) {

        // This throws NullPointerException for an unscanned category. The iterator is backed by
        // the registry's list, so its remove() drops the descriptor from the registry.
        return (Iterator<T>) coPluginCategories.get(poCategory).iterator();
    }

    /**
     * Retrieves the plugin descriptor for the given name, within
     * the specified category of plugins.
     * @param poCategory  The category of plugin. It must be an interface
     *                    extending IPluginDescriptor, and must have been
     *                    provided in the paoSearchedPluginTypes array at
     *                    construction time.
     * @param pSName  Plugin name.
     * @return The associated plugin descriptor, or null if unknown.
     */
    protected <T extends IPluginDescriptor> T getDescriptorByName (Class<T> poCategory, String pSName) {

        List<IPluginDescriptor> loDescriptors = coPluginCategories.get(poCategory);
        // This is the only lookup that returns null, rather than throwing, for a category that was
        // never scanned.
        if (loDescriptors == null) {
            return null;
        }

        int liSize = loDescriptors.size();
        for (int i = 0 ; i < liSize ; ++ i) {
            T loDescriptor = (T) loDescriptors.get(i);
            // Names match case-insensitively. A descriptor with a null name never matches, and a
            // null pSName throws NullPointerException.
            if (pSName.equalsIgnoreCase(loDescriptor.getName())) {
                return loDescriptor;
            }
        }
        return null;
    }
}
