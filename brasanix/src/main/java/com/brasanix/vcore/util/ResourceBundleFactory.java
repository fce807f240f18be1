package com.brasanix.vcore.util;

import com.brasanix.vcore.io.ResourceResolver;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.WeakHashMap;

/**
 * <p>
 * Utility class to create <code>ResourceBundle</code> objects.
 * </p>
 *
 */

public class ResourceBundleFactory {

	/**
	 * Unique instance of this factory.
	 */
	private final static ResourceBundleFactory coFactory = new ResourceBundleFactory();

	/**
	 * Resource bundle cache.
	 */
	private final static WeakHashMap<String, ResourceBundle> coCache = new WeakHashMap<>();

    /**
     * Parallel to caoClasses: suffix i is loaded with class i, which needs a public constructor
     * taking an InputStream.
     */
    private static final String[] caSSuffixes = new String[]{".properties", ".xml"};
    private static final Class<?>[] caoClasses = new Class[]{PropertyResourceBundle.class, XMLPropertyResourceBundle.class};

	/**
	 * <p>
	 * Gets the unique instance of this factory.
	 * </p>
	 *
	 * @return the factory instance.
	 */

	public static ResourceBundleFactory getInstance() {
		return coFactory;
	}

	/**
	 * Constructor is hidden; use getInstance() instead.
	 */
    private ResourceBundleFactory() {
		// Does nothing
	}

	/**
	 * <p>
	 * Gets a localized resource bundle.
	 * </p>
	 *
	 * @param  pSName the name of the resource to load.
	 * @param  poLocale the locale to use for this resource.
	 * @return the resource bundle.
	 */

	public ResourceBundle getBundle(final String pSName, final Locale poLocale) {
		// The default locale is part of the cache key because ResourceBundle.getBundle falls back
		// to it, so changing the default yields a new entry.
		final Locale loDefaultLocale = Locale.getDefault();

		// Creates cache key
		final String lSKey = pSName + "," + poLocale.toString() + "," + loDefaultLocale.toString();

		// Checks presence of the cached bundle
		ResourceBundle loBundle;
		synchronized (this) {
			loBundle = coCache.get(lSKey);
		}
		if (loBundle != null) {
			return loBundle;
		}

		// Synchronizes access to the operation
		synchronized (this) {

			// Checks synchronized presence of the cached bundle
			loBundle = coCache.get(lSKey);
			// Checked again under the lock because another thread may have loaded the bundle while
			// this one waited.
			if (loBundle != null) {
				return loBundle;
			}

			// Loads the resources
            try {
                loBundle = ResourceBundle.getBundle(pSName, poLocale);
            } catch (MissingResourceException e) {
                // Not found, createBundle
            }

            if (loBundle != null) {
                coCache.put(lSKey, loBundle);
                return loBundle;
            }
            // When the standard lookup fails, tries the requested locale, then the default locale,
            // then one last attempt.
            loBundle = createBundle(pSName, poLocale.toString());
            if (loBundle != null) {
                coCache.put(lSKey, loBundle);
                return loBundle;
            }

            loBundle = createBundle(pSName, loDefaultLocale.toString());
            if (loBundle != null) {
                coCache.put(lSKey, loBundle);
                return loBundle;
            }

            loBundle = createBundle(pSName, "");
            if (loBundle != null) {
                coCache.put(lSKey, loBundle);
            }

            // May return null. A failed lookup is not cached, so it is retried on every call.
            return loBundle;
        }
	}

    private ResourceBundle createBundle(String pSName, String pSLocale) {
        // Each suffix is tried across the whole locale chain before the next suffix, so
        // .properties wins over .xml.
        for (int i = 0; i < caSSuffixes.length; i++) {
            // Each suffix walks the locale fallback chain from the full locale
            String lSLocale = pSLocale;
            do {
                // Any load or reflection failure is ignored and the next, shorter name is tried.
                try (InputStream loResource = ResourceResolver.getInstance().openResourceStream(pSName + (lSLocale.length() == 0 ? "" : "_" + lSLocale) + caSSuffixes[i])) {
                    if (loResource != null)
                        return (ResourceBundle) caoClasses[i].getConstructor(InputStream.class).newInstance(loResource);
                } catch (IOException | IllegalAccessException | InstantiationException | InvocationTargetException | NoSuchMethodException e) {
                }
                // Drops the last underscore-separated part, e.g. fr_CA_X to fr_CA to fr, and stops
                // when no underscore remains.
                int liIndex = lSLocale.lastIndexOf('_');
                if (liIndex != -1) lSLocale = lSLocale.substring(0, liIndex);
                else break;
            } while (true);
        }
        return null;
    }

    /**
	 * <p>
	 * Gets a localized resource bundle.
	 * </p>
	 *
	 * @param  pSName the name of the resource to load.
	 * @return the resource bundle.
	 */

	public ResourceBundle getBundle(final String pSName) {
		return getBundle(pSName, Locale.getDefault());
	}
}
