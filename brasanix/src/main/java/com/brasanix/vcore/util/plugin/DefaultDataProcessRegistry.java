package com.brasanix.vcore.util.plugin;

import java.util.List;

/**
 * Default implementation of a plugin registry supporting plugins
 * describing input/ouput file formats.
 */
public class DefaultDataProcessRegistry extends DefaultRegistry {

    /** Creates a new plugin registry and looks up installed plugins
     * for the given categories.
     * @param paoSearchedPluginTypes The different kinds of plugins to
     *                               look for.
     */
    public DefaultDataProcessRegistry (Class<?>[] paoSearchedPluginTypes) {

        super(paoSearchedPluginTypes);
    }

    /**
     * Retrieves the plugin descriptor for the given format name, within
     * the specified category of plugins.
     * @param poCategory  The category of plugin. It must be an interface
     *                    extending IPluginDescriptor, and must have been
     *                    provided in the paoSearchedPluginTypes array at
     *                    construction time.
     * @param pSFormat  Format name.
     * @return The associated plugin descriptor, or null if unknown.
     */
    protected IDataProcessDescriptor getDescriptorByFormat (Class<? extends IDataProcessDescriptor> poCategory,
                                                            String pSFormat) {

        // The category must have been scanned at construction. For any other category the map
        // gives null, and size() then throws NullPointerException.
        List<IPluginDescriptor> loDescriptors = coPluginCategories.get(poCategory);
        int liSize = loDescriptors.size();

        for (int i = 0 ; i < liSize ; ++ i) {
            // register() is typed so that only subtypes of the category reach this list, and this
            // category extends IDataProcessDescriptor, so the cast holds.
            IDataProcessDescriptor loDescriptor = (IDataProcessDescriptor) loDescriptors.get(i);
            String[] laSFormats = loDescriptor.getFormatNames();
            if (laSFormats != null) {
                // The first descriptor in registration order that lists the format wins, so the
                // order of service files decides ties. Matching is exact and case-sensitive,
                // unlike getDescriptorByName.
                for (int j = laSFormats.length ; j -- > 0 ; ) {
                    if (laSFormats[j].equals(pSFormat)) {
                        return loDescriptor;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Retrieves the plugin descriptor for the given MIME type, within
     * the specified category of plugins.
     * @param poCategory  The category of plugin. It must be an interface
     *                    extending IPluginDescriptor, and must have been
     *                    provided in the paoSearchedPluginTypes array at
     *                    construction time.
     * @param pSMIMEType  MIME type name.
     * @return The associated plugin descriptor, or null if unknown.
     */
    protected IDataProcessDescriptor getDescriptorByMIMEType (Class<? extends IDataProcessDescriptor> poCategory,
                                                              String pSMIMEType) {

        List<IPluginDescriptor> loDescriptors = coPluginCategories.get(poCategory);
        int liSize = loDescriptors.size();

        for (int i = 0 ; i < liSize ; ++ i) {
            IDataProcessDescriptor loDescriptor = (IDataProcessDescriptor) loDescriptors.get(i);
            String[] laSMIMETypes = loDescriptor.getMIMETypes();
            // A null array means the descriptor declared no MIME types. It is skipped rather than
            // treated as a match.
            if (laSMIMETypes != null) {
                for (int j = laSMIMETypes.length ; j -- > 0 ; ) {
                    if (laSMIMETypes[j].equals(pSMIMEType)) {
                        return loDescriptor;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Retrieves the plugin descriptor for the given file suffix, within
     * the specified category of plugins.
     * @param poCategory  The category of plugin. It must be an interface
     *                    extending IPluginDescriptor, and must have been
     *                    provided in the paoSearchedPluginTypes array at
     *                    construction time.
     * @param pSFileSuffix  The file suffix without any '.', e.g. "vst".
     * @return The associated plugin descriptor, or null if unknown.
     */
    protected IDataProcessDescriptor getDescriptorByFileSuffix (Class<? extends IDataProcessDescriptor> poCategory,
                                                                String pSFileSuffix) {

        List<IPluginDescriptor> loDescriptors = coPluginCategories.get(poCategory);
        int liSize = loDescriptors.size();

        for (int i = 0 ; i < liSize ; ++ i) {
            IDataProcessDescriptor loDescriptor = (IDataProcessDescriptor) loDescriptors.get(i);
            String[] laSFileSuffixes = loDescriptor.getFileSuffixes();
            if (laSFileSuffixes != null) {
                // Suffixes are compared exactly: "VST" does not match "vst", and ".vst" never
                // matches because stored suffixes carry no dot.
                for (int j = laSFileSuffixes.length ; j -- > 0 ; ) {
                    if (laSFileSuffixes[j].equals(pSFileSuffix)) {
                        return loDescriptor;
                    }
                }
            }
        }
        return null;
    }
}
