package com.brasanix.vcore.resources;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 *Utility class to obtain forms textual and icons information easily.
 */
public final class Resources {
	
    /** Bundle with properties. */
    private static ResourceBundle coResources = ResourceBundle.getBundle("com.brasanix.vcore.resources.BrasanixResources");

    /**
     * Gets the resources for a specified local.
     * @param poLocale the specified locale
     * @return the resources for the specified local
     */
    public static ResourceBundle getResources(final Locale poLocale) {
        if (poLocale == null) {
            // A null locale loads the bundle for the default locale.
            return ResourceBundle.getBundle("com.brasanix.vcore.resources.BrasanixResources");
        } else {
            return ResourceBundle.getBundle("com.brasanix.vcore.resources.BrasanixResources", poLocale);
        }
    }
    
    /**
     * sets the locale of the Resources.
     * @param poLocale the specified locale
     */
    public static void setLocale(final Locale poLocale) {
        if (poLocale == null) {
            // Replaces the shared bundle used by every later getString call in this class.
            coResources = ResourceBundle.getBundle("com.brasanix.vcore.resources.BrasanixResources");
        } else {
            coResources = ResourceBundle.getBundle("com.brasanix.vcore.resources.BrasanixResources", poLocale);
        }
    }

    /**
     * Gets the text of a key for the specified class, looking also in its interfaces and superclasses.
     * @param poClass the class whose name prefixes the key
     * @param pSKey the key to be looked for
     * @return the text for the specified key or null
     */
    public static String getString(final Class<?> poClass, final String pSKey) {
        if (coResources == null) {
            // Returns an empty string rather than null when no bundle is loaded.
            return "";
        } else if (poClass == null) {
            // With no class the key is looked up literally, and a missing key throws
            // MissingResourceException instead of returning null.
            return coResources.getString(pSKey);
        } else {
            Class<?> loCurrentClass = poClass;
            String lSText = null;
            do {
                try {
                    // Class-scoped keys take the form "<fully qualified class name>#<key>", e.g.
                    // "com.a.B#title".
                    lSText = coResources.getString(loCurrentClass.getName()+"#"+pSKey);
                } catch (MissingResourceException e) {
                	// On a miss, the class's interfaces and their super-interfaces are searched
                	// before moving up to the superclass.
                	lSText = findResourceByInterface(loCurrentClass, pSKey); 
                    if (lSText == null) {
                        loCurrentClass = loCurrentClass.getSuperclass();
                    }
                }
            } while ((lSText == null) && (loCurrentClass != null));
            
            // Null when neither the superclass chain nor any interface defines the key.
            return lSText;
        }
    }
    
    /**
     * Depth-first search of the directly declared interfaces, last declared first, recursing into
     * each one's super-interfaces; the first hit wins.
     */
    private static String findResourceByInterface(final Class<?> poClass, final String pSKey) {
    	String lSText = null;
    	Class[] laoInterface = poClass.getInterfaces();
    	int liT = laoInterface.length;
    	// Walks the indices from length-1 down to 0; a class with no interfaces returns null at
    	// once.
    	while (liT-- > 0) {
    		try {
    			return coResources.getString(laoInterface[liT].getName()+"#"+pSKey);
    		} catch (MissingResourceException e) {
    			lSText = findResourceByInterface(laoInterface[liT], pSKey);
                if (lSText != null) {
                    return lSText;
                }
    		}
    	}
    	return null;
    }

    /**
     * Gets the text of a key.
     * @param pSCle the key to be looked for
     * @return the text for the specified key
     */
    public static String getString(final String pSCle) {
        // Delegates with a null class, so the key is used literally and a missing key throws.
        return getString(null, pSCle);
    }
    
    /**
     * Gets an icon.
     * @param pSName the key of the icon to be looked for
     * @return the icon for the specified key
     */
    public static Icon getIcon(final String pSName) {
        try {
            // Icons are resolved under "icons/" relative to this class's package; any exception
            // while loading gives null.
            return new ImageIcon(Class.forName("com.brasanix.vcore.resources.Resources").getResource("icons/"+pSName));
        } catch (Exception lePb) {
            return null;
        }
    }
}
