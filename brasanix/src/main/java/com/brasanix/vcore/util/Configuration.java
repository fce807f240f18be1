/*
 * Keeps one process-wide set of typed properties in static maps, keyed by slash-separated paths
 * such as /net/port, and indexes them in a category tree so callers can list children, remove
 * whole branches and write them back as XML. Values come from set calls, from the command line
 * (stored under /commandline/), or from the init overloads, which all feed XML to a SAX parse
 * driven by ConfigurationHandler. Include elements re-enter init with the current category as
 * prefix. Typed getters convert stored Numbers or Strings on read and fall back to a zero-like
 * value or a caller default. save walks the category index and emits elements the handler reads
 * back. The maps are static and unsynchronized.
 */
package com.brasanix.vcore.util;

import com.brasanix.vcore.io.ResourceResolver;
import com.brasanix.vcore.resources.Resources;
import com.brasanix.vcore.text.StringUtil;
import com.brasanix.vcore.util.commandline.CommandLine;
import com.brasanix.vcore.util.commandline.Switch;
import com.brasanix.vcore.util.commandline.ValuedSwitch;
import com.brasanix.vcore.xml.XMLToolkit;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Array;
import java.net.URL;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * This class permits to hold different kind of properties used by an application,
 * and to set them from any resource that could be resolved by the ResourceResolver class.
 */
public final class Configuration
{
    /**
     * Maps each full property key to its value. A key may hold null, and contains and the
     * default-taking getters treat such a key as present. Command-line options are put here
     * directly, so they have no entry in coCategories.
     */
    final static Map<String, Object> coProperties = new HashMap<String, Object>();
    /**
     * Maps a property key to the resource path of the included file that last set it. Only a
     * handler given a resource through setResource, which is the include path, adds entries;
     * remove and clear drop them.
     */
    final static Map<String, String> coResources = new HashMap<String, String>();
    /**
     * Maps each category path to a two-slot array: slot 0 lists the full keys of its properties,
     * and slot 1 lists the full paths of its direct sub-categories. Every category except "/" is
     * also listed in its parent's slot 1, and remove and save rely on that link.
     */
    final static Map<String, ArrayList<String>[]> coCategories = new HashMap<String, ArrayList<String>[]>();
    /**
     * Command-line tokens that matched no switch. Each init with arguments appends to it, and only
     * clear(false) empties it.
     */
    private final static List<String> coExtraTokens;

    static
    {
        // The root category must exist before any key is registered, because addItemToCategory
        // stops its upward recursion at a category that is already present.
        ArrayList[] laoCat = new ArrayList[] { new ArrayList<String>(), new ArrayList<String>() };

        coCategories.put("/", laoCat);
        coExtraTokens = new ArrayList<String>();
    }

    private Configuration()
    {
    }

    /**
     * Closes the stream if there is one and swallows the close error, so that error cannot replace
     * the result or exception of the load that used the stream.
     */
    private static void closeQuietly(Closeable poStream)
    {
        if (poStream != null)
        {
            try
            {
                poStream.close();
            }
            catch (IOException leIgnored)
            {
            }
        }
    }

    /**
     * Provide the list of extra string tokens that were on the command line.
     */
    public static List<String> getCommandLineExtraTokens()
    {
        // The view is read-only but live, so tokens added by later init calls show through it.
        return Collections.unmodifiableList(coExtraTokens);
    }

    /**
     * Also true for a key set to null. A category path gives false unless it was also set as a
     * property.
     */
    public static boolean contains(String pSKey)
    {
        return coProperties.containsKey(pSKey);
    }

    public static boolean containsCategory(String pSKey)
    {
        return coCategories.containsKey(pSKey);
    }

    /**
     * Return the iterator associated to an existing property category.
     * The objects returned by the iterator are the names of the properties
     * below this category, the objects should be used with generic accessors.
     */
    public static Iterator<String> iterator(String pSKeyCategory)
    {
        // Slot 0 holds only the keys directly in this category, not those in its sub-categories.
        // An unknown category yields an empty iterator rather than null.
        ArrayList[] loSubKeys = coCategories.get(pSKeyCategory);
        if (loSubKeys == null)
        {
            return Collections.<String>emptyList().iterator();
        }

        return Collections.unmodifiableList(loSubKeys[0]).iterator();
    }

    public static String [] getSubPropertiesKeys(String pSKeyCategory)
    {
        ArrayList [] loSubKeys  = coCategories.get(pSKeyCategory);

        if (loSubKeys == null)
        {
            return new String[0];
        }
        else
        {
            // Copies slot 0 into a new array, so the caller may keep or change the array without
            // touching the index.
            return (String[])loSubKeys[0].toArray(new String[loSubKeys[0].size()]);
        }
    }

    public static Iterator<String> categoriesIterator(String pSKeyCategory)
    {
        ArrayList[] loSubKeys = coCategories.get(pSKeyCategory);

        if (loSubKeys == null)
        {
            return Collections.<String>emptyList().iterator();
        }

        // Slot 1 holds the full paths of direct sub-categories, in the order they were first
        // registered.
        return Collections.unmodifiableList(loSubKeys[1]).iterator();
    }

    public static String [] getSubCategoriesKeys(String pSKeyCategory)
    {
        ArrayList [] loSubKeys  = coCategories.get(pSKeyCategory);

        if (loSubKeys == null)
        {
            return new String[0];
        }
        else
        {
            return (String[])loSubKeys[1].toArray(new String[loSubKeys[1].size()]);
        }
    }

    /**
     * Keys are expected to start with '/'. A first-level key such as /net has its slash at index 0
     * and maps to the root, while /net/port maps to /net. A key with no slash makes substring(0,
     * -1) throw.
     */
    public static String getParentCategory(String pSKey)
    {
        int liIndex = pSKey.lastIndexOf('/');
        if (liIndex == 0)
        {
            return "/";
        }
        else
        {
            return pSKey.substring(0, liIndex);
        }
    }

    public static String toStringStatic()
    {
        // Sorting the keys makes the dump independent of HashMap order. Each entry ends with the
        // platform line separator.
        StringBuffer lSBuffer = new StringBuffer();
        ArrayList<String> loList = new ArrayList<String>(coProperties.keySet());

        Collections.sort(loList);

        for (String lSKey : loList)
        {
            lSBuffer.append(lSKey).append(" = ");
            Object loValue = coProperties.get(lSKey);
            if (loValue == null)
            {
                lSBuffer.append("<null>");
            }
            else if (loValue.getClass().isArray())
            {
                // Arrays have no readable toString, so they are expanded element by element.
                dumpArray(loValue, lSBuffer);
            }
            else
            {
                lSBuffer.append(loValue.toString());
            }
            lSBuffer.append(System.getProperty("line.separator"));
        }

        return lSBuffer.toString();
    }

    /**
     * Writes an array as [a, b] and recurses for nested arrays, so an int[][] holding {{1, 2},
     * {3}} becomes [[1, 2], [3]]. Array.get boxes primitive elements, which lets one loop serve
     * every component type.
     */
    private static void dumpArray(Object poValue, StringBuffer pSOutString)
    {
        Class loComponentType = poValue.getClass().getComponentType();
        int liLength = Array.getLength(poValue);
        pSOutString.append('[');

        if (loComponentType.isArray())
        {
            for (int i = 0; i < liLength; i++)
            {
                if (i != 0)
                {
                    pSOutString.append(", ");
                }
                dumpArray(Array.get(poValue, i), pSOutString);
            }
        }
        else
        {
            for (int i = 0; i < liLength; i++)
            {
                if (i != 0)
                {
                    pSOutString.append(", ");
                }
                pSOutString.append(Array.get(poValue, i).toString());
            }
        }

        pSOutString.append(']');
    }

    /**
     * Return the generic object associated to the key, or null.
     */
    public static Object get(String pSKey)
    {
        return coProperties.get(pSKey);
    }

    /**
     * Return the generic object associated to the key, or the default.
     */
    public static Object get(String pSKey, Object poDefault)
    {
        // containsKey is used instead of a null check, so a key explicitly set to null returns
        // null and not the default.
        if (coProperties.containsKey(pSKey))
        {
            return coProperties.get(pSKey);
        }
        else
        {
            return poDefault;
        }
    }

    /**
     * A Boolean is returned as it is. A String is true only when it equals "true" ignoring case,
     * so "yes" or "1" give false. Any other type, or a missing key, also gives false.
     */
    public static boolean getBoolean(String pSKey)
    {
        if (coProperties.containsKey(pSKey))
        {
            Object loValue = coProperties.get(pSKey);
            if (loValue instanceof Boolean)
            {
                return ((Boolean) loValue).booleanValue();
            }
            else if (loValue instanceof String)
            {
                return "true".equalsIgnoreCase((String)loValue);
            }
            else
            {
                return false;
            }
        }
        else
        {
            return false;
        }
    }

    /**
     * A String such as "no" gives false, not the default. Only a missing key or a value that is
     * neither Boolean nor String returns pbDefault.
     */
    public static boolean getBoolean(String pSKey, boolean pbDefault)
    {
        if (coProperties.containsKey(pSKey))
        {
            Object loValue = coProperties.get(pSKey);
            if (loValue instanceof Boolean)
            {
                return ((Boolean) loValue).booleanValue();
            }
            else if (loValue instanceof String)
            {
                return "true".equalsIgnoreCase((String)loValue);
            }
            else
            {
                return pbDefault;
            }
        }
        else
        {
            return pbDefault;
        }
    }

    /**
     * Numbers are narrowed with byteValue, so an Integer 300 yields 44 (300 minus 256). The String
     * "300" is out of range for parseByte and yields 0, as do missing keys and other types.
     */
    public static byte getByte(String pSKey)
    {
        if (coProperties.containsKey(pSKey))
        {
            Object loValue = coProperties.get(pSKey);
            if (loValue instanceof Number)
            {
                return ((Number)loValue).byteValue();
            }
            else if (loValue instanceof String)
            {
                try
                {
                    return Byte.parseByte((String)loValue);
                }
                catch (NumberFormatException leParse)
                {
                    return 0;
                }
            }
            else
            {
                return 0;
            }
        }
        else
        {
            return 0;
        }
    }

    /**
     * Same conversion as getByte, but every fallback returns pyDefault, including a String that
     * parseByte rejects.
     */
    public static byte getByte(String pSKey, byte pyDefault)
    {
        if (coProperties.containsKey(pSKey))
        {
            Object loValue = coProperties.get(pSKey);
            if (loValue instanceof Number)
            {
                return ((Number)loValue).byteValue();
            }
            else if (loValue instanceof String)
            {
                try
                {
                    return Byte.parseByte((String)loValue);
                }
                catch (NumberFormatException leParse)
                {
                    return pyDefault;
                }
            }
            else
            {
                return pyDefault;
            }
        }
        else
        {
            return pyDefault;
        }
    }

    /**
     * A Character is returned directly, and a String gives its first character, so "yes" gives
     * 'y'. Empty strings, other types and missing keys give the zero char.
     */
    public static char getChar(String pSKey)
    {
        if (coProperties.containsKey(pSKey))
        {
            Object loValue = coProperties.get(pSKey);
            if (loValue instanceof Character)
            {
                return ((Character)loValue).charValue();
            }
            else if (loValue instanceof String)
            {
                if (((String)loValue).length() > 0)
                {
                    return ((String)loValue).charAt(0);
                }
                else
                {
                    return (char)0;
                }
            }
            else
            {
                return (char)0;
            }
        }
        else
        {
            return (char)0;
        }
    }

    /**
     * An empty String falls back to pcDefault, the same as a missing key.
     */
    public static char getChar(String pSKey, char pcDefault)
    {
        if (coProperties.containsKey(pSKey))
        {
            Object loValue = coProperties.get(pSKey);
            if (loValue instanceof Character)
            {
                return ((Character)loValue).charValue();
            }
            else if (loValue instanceof String)
            {
                if (((String)loValue).length() > 0)
                {
                    return ((String)loValue).charAt(0);
                }
                else
                {
                    return pcDefault;
                }
            }
            else
            {
                return pcDefault;
            }
        }
        else
        {
            return pcDefault;
        }
    }

    /**
     * Any Number converts through doubleValue, so an Integer 7 reads as 7.0. Strings go through
     * Double.parseDouble, and an unparsable one gives 0.
     */
    public static double getDouble(String pSKey)
    {
        if (coProperties.containsKey(pSKey))
        {
            Object loValue = coProperties.get(pSKey);
            if (loValue instanceof Number)
            {
                return ((Number)loValue).doubleValue();
            }
            else if (loValue instanceof String)
            {
                try
                {
                    return Double.parseDouble((String)loValue);
                }
                catch (NumberFormatException leParse)
                {
                    return 0;
                }
            }
            else
            {
                return 0;
            }
        }
        else
        {
            return 0;
        }
    }

    /**
     * Same rules as getDouble, with pdDefault replacing every zero fallback.
     */
    public static double getDouble(String pSKey, double pdDefault)
    {
        if (coProperties.containsKey(pSKey))
        {
            Object loValue = coProperties.get(pSKey);
            if (loValue instanceof Number)
            {
                return ((Number)loValue).doubleValue();
            }
            else if (loValue instanceof String)
            {
                try
                {
                    return Double.parseDouble((String)loValue);
                }
                catch (NumberFormatException leParse)
                {
                    return pdDefault;
                }
            }
            else
            {
                return pdDefault;
            }
        }
        else
        {
            return pdDefault;
        }
    }

    /**
     * Doubles are narrowed by floatValue and may lose precision. Unparsable Strings, other types
     * and missing keys give 0.
     */
    public static float getFloat(String pSKey)
    {
        if (coProperties.containsKey(pSKey))
        {
            Object loValue = coProperties.get(pSKey);
            if (loValue instanceof Number)
            {
                return ((Number)loValue).floatValue();
            }
            else if (loValue instanceof String)
            {
                try
                {
                    return Float.parseFloat((String)loValue);
                }
                catch (NumberFormatException leParse)
                {
                    return 0;
                }
            }
            else
            {
                return 0;
            }
        }
        else
        {
            return 0;
        }
    }

    public static float getFloat(String pSKey, float pfDefault)
    {
        if (coProperties.containsKey(pSKey))
        {
            Object loValue = coProperties.get(pSKey);
            if (loValue instanceof Number)
            {
                return ((Number)loValue).floatValue();
            }
            else if (loValue instanceof String)
            {
                try
                {
                    return Float.parseFloat((String)loValue);
                }
                catch (NumberFormatException leParse)
                {
                    return pfDefault;
                }
            }
            else
            {
                return pfDefault;
            }
        }
        else
        {
            return pfDefault;
        }
    }

    /**
     * A Double 3.9 truncates to 3 through intValue, but the String "3.9" fails parseInt and gives
     * 0. The same number can therefore read differently depending on how it was stored.
     */
    public static int getInt(String pSKey)
    {
        if (coProperties.containsKey(pSKey))
        {
            Object loValue = coProperties.get(pSKey);
            if (loValue instanceof Number)
            {
                return ((Number)loValue).intValue();
            }
            else if (loValue instanceof String)
            {
                try
                {
                    return Integer.parseInt((String)loValue);
                }
                catch (NumberFormatException leParse)
                {
                    return 0;
                }
            }
            else
            {
                return 0;
            }
        }
        else
        {
            return 0;
        }
    }

    /**
     * Every fallback path returns piDefault. A Long beyond int range is narrowed by intValue
     * rather than rejected.
     */
    public static int getInt(String pSKey, int piDefault)
    {
        if (coProperties.containsKey(pSKey))
        {
            Object loValue = coProperties.get(pSKey);
            if (loValue instanceof Number)
            {
                return ((Number)loValue).intValue();
            }
            else if (loValue instanceof String)
            {
                try
                {
                    return Integer.parseInt((String)loValue);
                }
                catch (NumberFormatException leParse)
                {
                    return piDefault;
                }
            }
            else
            {
                return piDefault;
            }
        }
        else
        {
            return piDefault;
        }
    }

    /**
     * No containsKey check is needed, because instanceof is false for a missing key, a null value
     * or a non-List, and all of these give null. The stored list itself is returned, so changing
     * it changes the configuration.
     */
    public static List<?> getList(String pSKey)
    {
        Object loValue = coProperties.get(pSKey);
        if (loValue instanceof List)
        {
            return (List<?>)loValue;
        }
        else
        {
            return null;
        }
    }

    /**
     * Returns poDefault for a missing key, a null value or a value that is not a List.
     */
    public static List<?> getList(String pSKey, List<?> poDefault)
    {
        Object loValue = coProperties.get(pSKey);
        if (loValue instanceof List)
        {
            return (List<?>)loValue;
        }
        else
        {
            return poDefault;
        }
    }

    /**
     * Strings go through Long.parseLong, so "10L" or "1e3" fail and give 0. Numbers convert with
     * longValue, which truncates fractions.
     */
    public static long getLong(String pSKey)
    {
        if (coProperties.containsKey(pSKey))
        {
            Object loValue = coProperties.get(pSKey);
            if (loValue instanceof Number)
            {
                return ((Number)loValue).longValue();
            }
            else if (loValue instanceof String)
            {
                try
                {
                    return Long.parseLong((String)loValue);
                }
                catch (NumberFormatException leParse)
                {
                    return 0;
                }
            }
            else
            {
                return 0;
            }
        }
        else
        {
            return 0;
        }
    }

    public static long getLong(String pSKey, long plDefault)
    {
        if (coProperties.containsKey(pSKey))
        {
            Object loValue = coProperties.get(pSKey);
            if (loValue instanceof Number)
            {
                return ((Number)loValue).longValue();
            }
            else if (loValue instanceof String)
            {
                try
                {
                    return Long.parseLong((String)loValue);
                }
                catch (NumberFormatException leParse)
                {
                    return plDefault;
                }
            }
            else
            {
                return plDefault;
            }
        }
        else
        {
            return plDefault;
        }
    }

    /**
     * Same pattern as getList: a missing or non-Map value gives null, and the stored map itself is
     * returned.
     */
    public static Map<?, ?> getMap(String pSKey)
    {
        Object loValue = coProperties.get(pSKey);
        if (loValue instanceof Map)
        {
            return (Map<?, ?>)loValue;
        }
        else
        {
            return null;
        }
    }

    public static Map<?, ?> getMap(String pSKey, Map<?, ?> poDefault)
    {
        Object loValue = coProperties.get(pSKey);
        if (loValue instanceof Map)
        {
            return (Map<?, ?>)loValue;
        }
        else
        {
            return poDefault;
        }
    }

    /**
     * Same pattern as getList: a missing or non-Set value gives null, and the stored set itself is
     * returned.
     */
    public static Set<?> getSet(String pSKey)
    {
        Object loValue = coProperties.get(pSKey);
        if (loValue instanceof Set)
        {
            return (Set<?>)loValue;
        }
        else
        {
            return null;
        }
    }

    public static Set<?> getSet(String pSKey, Set<?> poDefault)
    {
        Object loValue = coProperties.get(pSKey);
        if (loValue instanceof Set)
        {
            return (Set<?>)loValue;
        }
        else
        {
            return poDefault;
        }
    }

    /**
     * Numbers narrow with shortValue, so an Integer 70000 reads as 4464 (70000 minus 65536). The
     * String "70000" is outside parseShort's range and gives 0.
     */
    public static short getShort(String pSKey)
    {
        if (coProperties.containsKey(pSKey))
        {
            Object loValue = coProperties.get(pSKey);
            if (loValue instanceof Number)
            {
                return ((Number)loValue).shortValue();
            }
            else if (loValue instanceof String)
            {
                try
                {
                    return Short.parseShort((String)loValue);
                }
                catch (NumberFormatException leParse)
                {
                    return 0;
                }
            }
            else
            {
                return 0;
            }
        }
        else
        {
            return 0;
        }
    }

    public static short getShort(String pSKey, short psDefault)
    {
        if (coProperties.containsKey(pSKey))
        {
            Object loValue = coProperties.get(pSKey);
            if (loValue instanceof Number)
            {
                return ((Number)loValue).shortValue();
            }
            else if (loValue instanceof String)
            {
                try
                {
                    return Short.parseShort((String)loValue);
                }
                catch (NumberFormatException leParse)
                {
                    return psDefault;
                }
            }
            else
            {
                return psDefault;
            }
        }
        else
        {
            return psDefault;
        }
    }

    /**
     * Any stored value becomes text through toString, so an Integer 8080 gives "8080" and a list
     * gives its toString form. A missing key and a null value both give null.
     */
    public static String getString(String pSKey)
    {
        Object loObject = coProperties.get(pSKey);
        if (loObject == null)
        {
            return null;
        }
        else
        {
            return loObject.toString();
        }
    }

    /**
     * A key present with a null value returns null rather than pSDefault. Only an absent key
     * yields the default.
     */
    public static String getString(String pSKey, String pSDefault)
    {
        if (coProperties.containsKey(pSKey))
        {
            Object loObject = coProperties.get(pSKey);
            if (loObject == null)
            {
                return null;
            }
            else
            {
                return loObject.toString();
            }
        }
        else
        {
            return pSDefault;
        }
    }

    /**
     * Registers pSKey in its parent category's slot piItemType (0 for properties, 1 for
     * sub-categories) and creates missing ancestors on the way up. For /a/b/c with only the root
     * present, /a/b is created and registered in /a, which is created and registered in the root;
     * then /a/b/c joins slot 0 of /a/b. A key passed twice would be listed twice, so callers only
     * pass new keys.
     */
    private static void addItemToCategory(String pSKey, int piItemType)
    {
        String lSCategory;
        int liIndex = pSKey.lastIndexOf('/');
        if (liIndex == 0)
        {
            lSCategory = "/";
        }
        else
        {
            lSCategory = pSKey.substring(0, liIndex);
        }

        ArrayList [] loCategory = coCategories.get(lSCategory);
        if (loCategory == null)
        {
            loCategory = new ArrayList[] { new ArrayList<String>(), new ArrayList<String>() };
            coCategories.put(lSCategory, loCategory);
            // The new category is put in the map before recursing, so the recursion sees it. The
            // recursion ends at the first ancestor that already exists, at the latest the root.
            addItemToCategory(lSCategory, 1);
        }
        loCategory[piItemType].add(pSKey);
    }

    /**
     * Only a new key is indexed, so replacing a value keeps a single listing in its category.
     * Every set overload follows this rule.
     */
    public static void set(String pSKey, boolean pbBool)
    {
        if (!coProperties.containsKey(pSKey))
        {
            addItemToCategory(pSKey, 0);
        }

        coProperties.put(pSKey, pbBool? Boolean.TRUE : Boolean.FALSE);
    }

    public static void set(String pSKey, byte pyByte)
    {
        if (!coProperties.containsKey(pSKey))
        {
            addItemToCategory(pSKey, 0);
        }

        coProperties.put(pSKey, new Byte(pyByte));
    }

    public static void set(String pSKey, char pcChar)
    {
        if (!coProperties.containsKey(pSKey))
        {
            addItemToCategory(pSKey, 0);
        }

        coProperties.put(pSKey, new Character(pcChar));
    }

    public static void set(String pSKey, double pdDouble)
    {
        if (! coProperties.containsKey(pSKey))
        {
            addItemToCategory(pSKey, 0);
        }
        coProperties.put(pSKey, new Double(pdDouble));
    }

    public static void set(String pSKey, float pfFloat)
    {
        if (!coProperties.containsKey(pSKey))
        {
            addItemToCategory(pSKey, 0);
        }

        coProperties.put(pSKey, new Float(pfFloat));
    }

    public static void set(String pSKey, int piInteger)
    {
        if (!coProperties.containsKey(pSKey))
        {
            addItemToCategory(pSKey, 0);
        }

        coProperties.put(pSKey, new Integer(piInteger));
    }

    public static void set(String pSKey, long plLong)
    {
        if (!coProperties.containsKey(pSKey))
        {
            addItemToCategory(pSKey, 0);
        }

        coProperties.put(pSKey, new Long(plLong));
    }

    /**
     * Set the specific key with a generic object.
     */
    public static void set(String pSKey, Object poObject)
    {
        // A null poObject is stored as a present key whose value is null.
        if (!coProperties.containsKey(pSKey))
        {
            addItemToCategory(pSKey, 0);
        }

        coProperties.put(pSKey, poObject);
    }

    public static void set(String pSKey, short psShort)
    {
        if (!coProperties.containsKey(pSKey))
        {
            addItemToCategory(pSKey, 0);
        }

        coProperties.put(pSKey, new Short(psShort));
    }

    /**
     * Removes either one property or a whole category branch. A property key is checked first, so
     * a path that is both is removed only as a property. The root "/" is never removed, and an
     * unknown key does nothing.
     */
    public static void remove(String pSKey)
    {
        String lSCategory;

        if (coProperties.containsKey(pSKey))
        {
            // The parent is derived by the same rule as getParentCategory.
            int liIndex = pSKey.lastIndexOf('/');
            if (liIndex == 0)
            {
                lSCategory = "/";
            }
            else
            {
                lSCategory = pSKey.substring(0, liIndex);
            }

            ArrayList [] laoParent = coCategories.get(lSCategory);
            if (laoParent != null)
            {
                laoParent[0].remove(pSKey);  // remove property
            }

            coProperties.remove(pSKey);     // remove value from map
            coResources.remove(pSKey);
        }
        else if (coCategories.containsKey(pSKey) && !"/".equals(pSKey))
        {
            ArrayList [] laoCategory = coCategories.get(pSKey);
            int liPropIndex = laoCategory[0].size();

            // These properties are removed only from the value and resource maps; the slot list
            // itself goes away with the category.
            while (liPropIndex-- > 0)      // remove properties
            {
                String lSKey = (String)laoCategory[0].get(liPropIndex);
                coProperties.remove(lSKey);
                coResources.remove(lSKey);
            }

            int liCatIndex = laoCategory[1].size();

            // Iterating from the end is required. Each recursive remove unlinks the child from
            // this same slot-1 list, and removing the last visited element leaves the lower
            // indices valid.
            while (liCatIndex -- > 0)       // remove sub categories
            {
                remove((String)laoCategory[1].get(liCatIndex));
            }

            coCategories.remove(pSKey);     // remove the category
            // The parent entry is expected to exist, because categories are registered top-down
            // and a parent is only removed after its children.
            coCategories.get(getParentCategory(pSKey))[1].remove(pSKey); // unlink from parent
        }
    }

    /**
     * Empties the loaded configuration and the last error message. With pbPreserveCommandLine, the
     * /commandline/ values and the extra tokens survive, while every other property and category
     * is dropped and the root is emptied. Otherwise everything is reset to a single empty root.
     */
    public static void clear(boolean pbPreserveCommandLine)
    {
        coResources.clear();
        cSErrorMessage = null;

        if (pbPreserveCommandLine)
        {
            Iterator<Map.Entry<String, Object>> loIt = coProperties.entrySet().iterator();

            while (loIt.hasNext())
            {
                if (!loIt.next().getKey().startsWith("/commandline/"))
                {
                    loIt.remove();
                }
            }
            // Categories are dropped unless they are the root or lie under /commandline/.
            // Command-line values are stored without category entries, so keeping them needs no
            // index repair.
            Iterator<Map.Entry<String, ArrayList<String>[]>> loCategoryIt = coCategories.entrySet().iterator();
            String lSKey;

            while (loCategoryIt.hasNext())
            {
                lSKey = loCategoryIt.next().getKey();
                if (!"/".equals(lSKey) && !lSKey.startsWith("/commandline/"))
                {
                    loCategoryIt.remove();
                }
            }
            // The root's lists still name keys and categories that were just removed, so they are
            // emptied in place; the array itself stays, so the root entry survives.
            ArrayList [] laoRoot = coCategories.get("/");
            laoRoot[0].clear();
            laoRoot[1].clear();
        }
        else
        {
            coCategories.clear();
            coProperties.clear();
            coExtraTokens.clear();
            coCategories.put("/", new ArrayList[] { new ArrayList<String>(), new ArrayList<String>() });
        }
    }

    /**
     * Reads the file as XML through init(InputSource). The absolute path is used as the system id,
     * so relative references resolve against the file's directory. The reader is closed in finally
     * whatever the outcome. A missing file sets the error message and returns false. FileReader
     * decodes with the platform default charset.
     */
    public static boolean init(File poFile)
    {
        FileReader loReader = null;
        try
        {
            loReader = new FileReader(poFile);
            InputSource loSource = new InputSource(loReader);
            loSource.setSystemId(poFile.getAbsolutePath());

            return init(loSource);
        }
        catch (FileNotFoundException peFileNotFound)
        {
            cSErrorMessage = Resources.getString(Configuration.class, "cant_load") + " : "
                + peFileNotFound.toString();
            return false;
        }
        finally
        {
            closeQuietly(loReader);
        }
    }

    public static boolean init(InputStream poSource)
    {
        // Without a system id, relative references inside the document have no base location to
        // resolve against.
        return init(new InputSource(poSource));
    }
    public static boolean init(InputStream poSource, String pSSystemId)
    {
        InputSource loSource = new InputSource(poSource);
        loSource.setSystemId(pSSystemId);
        return init(loSource);
    }
    public static boolean init(Reader poSource)
    {
        return init(new InputSource(poSource));
    }
    public static boolean init(Reader poSource, String pSSystemId)
    {
        InputSource loSource = new InputSource(poSource);
        loSource.setSystemId(pSSystemId);
        return init(loSource);
    }
    /**
     * Central loader. It parses with a fresh SAX reader and a ConfigurationHandler at the root
     * prefix with no resource name, so no coResources entries are made here. Values set before a
     * parse error stay in place, because nothing is rolled back. Any failure sets cSErrorMessage
     * and returns false; success leaves the previous message untouched.
     */
    public static boolean init(InputSource poSource)
    {
        try
        {
            XMLReader loXMLReader = XMLReaderFactory.createXMLReader();
            // external entities are not resolved
            loXMLReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            loXMLReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            loXMLReader.setContentHandler(new ConfigurationHandler());

            loXMLReader.parse(poSource);
        }
        catch (Exception poException)
        {
            cSErrorMessage = Resources.getString(Configuration.class, "cant_load") + " : " + poException.toString();
            return false;
        }
        return true;
    }

    /**
     * Initialize the configuration from a XML resource resolved by the ResourceResolver.
     */
    public static boolean init(String pSFile)
    {
        try
        {
            InputStream loInput = ResourceResolver.getInstance().openResourceStream(pSFile);

            // A null stream means the resolver found nothing for pSFile. The message then adds the
            // working directory and class path to help locate it.
            if (loInput == null)
            {
                cSErrorMessage = Resources.getString(Configuration.class, "cant_load") + " [" + pSFile
                    + "]; " + Resources.getString(Configuration.class, "check_context")
                    + " : " + System.getProperty("user.dir") + '\n'
                    + Resources.getString(Configuration.class, "current_class_path")
                    + " : " + System.getProperty("java.class.path")
                    + '\n';
                return false;
            }
            else
            {
                InputSource loInputSource = new InputSource(loInput);
                loInputSource.setSystemId(pSFile); // resolving relative URIs
                try
                {
                    return init(loInputSource);
                }
                finally
                {
                    // The stream is closed after parsing in either outcome, while the result of
                    // init(loInputSource) is still returned.
                    closeQuietly(loInput);
                }
            }
        }
        catch (IOException leIO)
        {
            cSErrorMessage = Resources.getString(Configuration.class, "cant_load") + " : " + leIO.toString();
            return false;
        }
    }

    /**
     * This method permit to load the specified file and reference the
     * properties under the specified prefix.
     */
    static boolean init(String pSFile, String pSPrefix)
    {
        // Used by include elements. The new handler starts at the including file's category path,
        // so a value named port in an included file under prefix /app lands at /app/port.
        // setResource makes every property the file sets record pSFile in coResources.
        try
        {
            InputStream loInput = ResourceResolver.getInstance().openResourceStream(pSFile);

            if (loInput == null)
            {
                cSErrorMessage = Resources.getString(Configuration.class, "cant_load") + " [" + pSFile + "]; "
                    + Resources.getString(Configuration.class, "check_context") + " : " + System.getProperty("user.dir")
                    + '\n'
                    + Resources.getString(Configuration.class, "current_class_path") + " : "
                    + System.getProperty("java.class.path")
                    + '\n';
                return false;
            }
            else
            {
                try
                {
                    XMLReader loReader = XMLReaderFactory.createXMLReader();
                    // external entities are not resolved
                    loReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    loReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    ConfigurationHandler loHandler = new ConfigurationHandler(pSPrefix);
                    loHandler.setResource(pSFile);
                    loReader.setContentHandler(loHandler);
                    InputSource loSource = new InputSource(loInput);
                    loSource.setSystemId(pSFile);

                    loReader.parse(loSource);
                }
                catch (Exception poException)
                {
                    // The including handler catches a false return and rethrows this message as a
                    // SAXException. The outer init then wraps it again in its own message.
                    cSErrorMessage = Resources.getString(Configuration.class, "cant_load") + " : "
                        + poException.toString();
                    return false;
                }
                finally
                {
                    closeQuietly(loInput);
                }
            }
        }
        catch (IOException leIO)
        {
            cSErrorMessage = Resources.getString(Configuration.class, "cant_load") + " : " + leIO.toString();
            return false;
        }

        return true;
    }

    public static boolean init(String[] paSArgs, Switch[] paoValidTokens, boolean pbIgnoreUnknown)
    {
        return init(paSArgs, paoValidTokens, pbIgnoreUnknown, CommandLine.START_CAR_BOTH);
    }

    /**
     * Parses the arguments with the caller's switches plus an added config switch that takes
     * String[]. Each option is stored as /commandline/ plus its lower-cased name, and each config
     * value is then loaded as a resource through init(String).
     */
    public static boolean init(String[] paSArgs, Switch[] paoValidTokens, boolean pbIgnoreUnknown, int piStartCar)
    {
        CommandLine loCommand;

        try
        {
            // Copying into an array one slot larger leaves the caller's array unchanged when the
            // config switch is added.
            Switch[] laoSwitches = new Switch[paoValidTokens.length + 1];
            System.arraycopy(paoValidTokens, 0, laoSwitches, 0, paoValidTokens.length);

            laoSwitches[paoValidTokens.length] = new ValuedSwitch("config",
                                                                      Resources.getString(Configuration.class,
                                                                                          "config_switch_help"),
                                                                      String[].class, null);

            loCommand = new CommandLine(paSArgs, laoSwitches, pbIgnoreUnknown, piStartCar);

            List<String> loExtraTokens = loCommand.getExtraTokens();

            if (loExtraTokens != null)
            {
                coExtraTokens.addAll(loExtraTokens);
            }
        }
        catch (ParseException leException)
        {
            cSErrorMessage = Resources.getString(Configuration.class, "command_line_pb") + " : "
                + leException.getMessage();

            // The error offset is used as an argument index: the loop stops at it, so the message
            // quotes paSArgs[liErrorOffset]. For example, offset 2 with the arguments -a, -b, -x
            // quotes -x.
            int liErrorOffset = leException.getErrorOffset();

            cSErrorMessage += (' ' + Resources.getString(Configuration.class, "command_line_pb2") + ' '
                + liErrorOffset + " (\".. ");

            int liIndex = 0;
            int i = -1;

            while (++i < paSArgs.length && i < liErrorOffset)
            {
                liIndex += paSArgs[i].length();
            }

            cSErrorMessage += (paSArgs[i] + " ..\")");

            return false;
        }

        Iterator<String> loIt = loCommand.keyIterator();

        while (loIt.hasNext())
        {
            String lSName = loIt.next();
            Object loOption = loCommand.get(lSName);
            if (loOption != null)
            {
                // Options go straight into coProperties without addItemToCategory. They are
                // therefore invisible to the category iterators and to save, while the getters,
                // remove and clear still see them.
                coProperties.put("/commandline/" + lSName.toLowerCase(), loOption);

                if ("config".equalsIgnoreCase(lSName))
                {
                    String[] laSImports = (String[])loOption;
                    if (laSImports != null)
                    {
                        for (int i = 0; i < laSImports.length; i++)
                        {
                            // Files load in order. The first one that fails stops the loop and
                            // returns false with its message, leaving the options and any earlier
                            // files already applied.
                            if (!init(laSImports[i]))
                            {
                                return false;
                            }
                        }
                    }
                }
            }
        }

        return true;
    }

    /**
     * Initialize the configuration from a URL.
     */
    public static boolean init(URL poURL)
    {
        // Opens the URL and passes its text form as the system id, so relative references resolve
        // against the URL. A FileNotFoundException from openStream is reported under its own
        // message key, separate from other I/O failures.
        InputStream loInput = null;
        try
        {
            loInput = poURL.openStream();
            return init(loInput, poURL.toString());
        }
        catch (FileNotFoundException leNotFound)
        {
            cSErrorMessage = Resources.getString(Configuration.class, "url_not_found") + " : "
                + leNotFound.toString();
            return false;
        }
        catch (IOException leIO)
        {
            cSErrorMessage = Resources.getString(Configuration.class, "url_pb") + " : " + leIO.toString();
            return false;
        }
        finally
        {
            closeQuietly(loInput);
        }
    }

    /**
     * Initialize the configuration from a system property which should contain the resource path.
     */
    public static boolean initFromProperties(String pSPropertyName)
    {
        // The system property holds a resource path, not XML, and that path is loaded with
        // init(String). An unset property gives a fixed English message instead of one looked up
        // in Resources.
        String lSProperty = System.getProperty(pSPropertyName);
        if (lSProperty == null)
        {
            cSErrorMessage = "Property not found";
            return false;
        }
        else
        {
            return init(lSProperty);
        }
    }

    /**
     * Holds the message of the most recent failure. Successful calls do not clear it; only clear
     * does.
     */
    public static String getErrorMessage()
    {
        return cSErrorMessage;
    }

    /**
     * Writes the listed category roots as XML that the handler can read back. The root "/" writes
     * its contents directly inside the configuration element. Any other root is wrapped in one
     * category element named by its last segment, so /a/b is written as category b directly under
     * configuration and reloads at /b. The header declares UTF-8 whatever encoding poWriter uses,
     * and the writer is flushed but not closed.
     */
    public static void save(Writer poWriter, String[] paSRoots, String pSDTDPath)
        throws IOException
    {
        poWriter.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        if (pSDTDPath != null)
        {
            poWriter.write("<!DOCTYPE configuration SYSTEM \"" + pSDTDPath + "\">\n\n");
        }

        poWriter.write("<configuration xmlns=\"http://brasanix.com/vcore/vconf/1.0\">\n");

        for (int i = 0; i < paSRoots.length; i++)
        {
            if (paSRoots[i].equals("/"))
            {
                saveCategory(paSRoots[i], 1, poWriter);
            }
            else
            {
                poWriter.write("   <category name=\"" + paSRoots[i].substring(paSRoots[i].lastIndexOf('/') + 1)
                    + "\">\n");
                saveCategory(paSRoots[i], 2, poWriter);
                poWriter.write("   </category>\n");
            }
        }

        poWriter.write("</configuration>\n");
        poWriter.flush();
    }

    /**
     * Writes properties before sub-categories, each level indented three more spaces, so indent 2
     * gives six spaces. Element names use only the last path segment, and the handler joins that
     * segment back onto the enclosing category path on load.
     */
    private static void saveCategory(String pSKey, int piIndent, Writer poWriter)
        throws IOException
    {
        ArrayList[] laoCategory = coCategories.get(pSKey);
        String lSPrefix = StringUtil.repeatedString(' ', piIndent * 3);
        String lSKey;
        Iterator<String> loPropIt = laoCategory[0].iterator();
        Object loValue;

        while (loPropIt.hasNext())
        {
            lSKey = loPropIt.next();
            loValue = coProperties.get(lSKey);
            writeValue(loValue, lSPrefix, lSKey.substring(lSKey.lastIndexOf('/') + 1), poWriter);
        }

        Iterator<String> loCatIt = laoCategory[1].iterator();

        while (loCatIt.hasNext())
        {
            lSKey = loCatIt.next();
            poWriter.write(lSPrefix + "<category name=\"" + lSKey.substring(lSKey.lastIndexOf('/') + 1)
                + "\">\n");
            saveCategory(lSKey, piIndent + 1, poWriter);
            poWriter.write(lSPrefix + "</category>\n");
        }
    }

    /**
     * Writes one value as the element the handler parses. Container contents recurse with three
     * more spaces and no name, because only top-level entries carry one. The checks run Map, List,
     * Set and then the scalars, so an object that is both a List and a Set is written as a list.
     */
    private static void writeValue(Object poValue, String pSPrefix, String pSKey,
                                         Writer poWriter)
        throws IOException
    {
        if (poValue instanceof Map)
        {
            poWriter.write(pSPrefix + "<map");
            if (pSKey != null)
            {
                poWriter.write(" name=\"" + pSKey + "\"");
            }
            // The class attribute is left out for the default implementation, because
            // createInstance falls back to HashMap when it is absent. ArrayList and HashSet are
            // treated the same way below.
            if (!HashMap.class.equals(poValue.getClass()))
            {
                poWriter.write(" class=\"" + poValue.getClass().getName() + "\"");
            }
            poWriter.write(">\n");

            Map<Object, Object> loMap = (Map<Object, Object>)poValue;
            String lSPrefix1 = pSPrefix + "   ", lSPrefix2 = lSPrefix1 + "   ";

            for (Map.Entry<Object, Object> loEntry : loMap.entrySet())
            {
                // Each entry becomes a pair whose first child is read back as the key and whose
                // second child is read back as the value.
                poWriter.write(lSPrefix1 + "<pair>\n");
                writeValue(loEntry.getKey(), lSPrefix2, null, poWriter);
                writeValue(loEntry.getValue(), lSPrefix2, null, poWriter);
                poWriter.write(lSPrefix1 + "</pair>\n");
            }

            poWriter.write(pSPrefix + "</map>\n");
        }
        else if (poValue instanceof List)
        {
            poWriter.write(pSPrefix + "<list");
            if (pSKey != null)
            {
                poWriter.write(" name=\"" + pSKey + "\"");
            }
            if (!ArrayList.class.equals(poValue.getClass()))
            {
                poWriter.write(" class=\"" + poValue.getClass().getName() + "\"");
            }
            poWriter.write(">\n");
            List<?> loList = (List<?>)poValue;
            String lSPrefix = pSPrefix + "   ";

            for (int i = 0; i < loList.size(); i++)
            {
                writeValue(loList.get(i), lSPrefix, null, poWriter);
            }

            poWriter.write(pSPrefix + "</list>\n");
        }
        else if (poValue instanceof Set)
        {
            poWriter.write(pSPrefix + "<set");
            if (pSKey != null)
            {
                poWriter.write(" name=\"" + pSKey + "\"");
            }
            if (!HashSet.class.equals(poValue.getClass()))
            {
                poWriter.write(" class=\"" + poValue.getClass().getName() + "\"");
            }
            poWriter.write(">\n");
            Set<?> loSet = (Set<?>)poValue;
            String lSPrefix = pSPrefix + "   ";

            for (Object loObject : loSet)
            {
                writeValue(loObject, lSPrefix, null, poWriter);
            }

            poWriter.write(pSPrefix + "</set>\n");
        }
        else
        {
            poWriter.write(pSPrefix + "<value");

            if (pSKey != null)
            {
                poWriter.write(" name=\"" + pSKey + "\"");
            }

            if (poValue instanceof Integer)
            {
                // The class keywords written here are the ones the handler converts, so an Integer
                // 8080 round-trips as class int with value 8080.
                poWriter.write(" class=\"int\" value=\"" + poValue + "\"/>\n");
            }
            else if (poValue instanceof String)
            {
                String lSValue = (String)poValue;

                // Character 10 is the line feed. Single-line strings go into the value attribute
                // with XML escaping. Multi-line strings go in CDATA, so the loader's deferred path
                // keeps the line breaks, which attribute-value normalization would turn into
                // spaces.
                if (lSValue.indexOf(10) == -1)
                {
                    poWriter.write(" value=\"" + XMLToolkit.encodeString(lSValue) + "\"/>\n");
                }
                else
                {
                    poWriter.write("><![CDATA[" + lSValue + "]]></value>\n");
                }
            }
            else if (poValue instanceof Double)
            {
                poWriter.write(" class=\"double\" value=\"" + poValue + "\"/>\n");
            }
            else if (poValue instanceof Boolean)
            {
                poWriter.write(" class=\"boolean\" value=\"" + poValue + "\"/>\n");
            }
            else if (poValue instanceof Long)
            {
                poWriter.write(" class=\"long\" value=\"" + poValue + "\"/>\n");
            }
            else if (poValue instanceof Float)
            {
                poWriter.write(" class=\"float\" value=\"" + poValue + "\"/>\n");
            }
            else if (poValue instanceof Short)
            {
                poWriter.write(" class=\"short\" value=\"" + poValue + "\"/>\n");
            }
            else if (poValue instanceof Byte)
            {
                poWriter.write(" class=\"byte\" value=\"" + poValue + "\"/>\n");
            }
            else if (poValue instanceof Character)
            {
                poWriter.write(" class=\"char\" value=\"" + XMLToolkit.encodeString(poValue.toString()) + "\"/>\n");
            }
            else if (poValue == null)
            {
                // Null reaches this branch only after every instanceof test has failed. On reload,
                // the <null/> child sets the handler's null flag.
                poWriter.write("><null/></value>\n");
            }
            else
            {
                // Other types are written with their class name and their toString text as element
                // content. The loader rebuilds them through a public constructor taking one
                // String, so only types with such a constructor round-trip.
                poWriter.write(" class=\"" + poValue.getClass().getName() + "\">"
                    + XMLToolkit.encodeString(poValue.toString()) + "</value>\n");
            }
        }
    }

    /**
     * SAX handler that turns configuration XML into set calls. Category elements extend a path
     * prefix, list, set and map elements open containers kept on a stack, and pair collects a key
     * and a value. A value element is converted at its start from its value attribute or, when it
     * has none, at its end from its text.
     */
    private static class ConfigurationHandler
        extends DefaultHandler
    {
        /**
         * Prefix lengths saved at each category start and popped at its end to cut cSPrefix back.
         */
        private final IntArrayList coIndex = new IntArrayList();
        /**
         * Current category path; empty at the document root unless an include prefix was given.
         */
        private final StringBuffer cSPrefix = new StringBuffer();
        /**
         * Text of a value element being read in deferred mode.
         */
        private final StringBuffer cSData = new StringBuffer();
        /**
         * Open containers and pairs, innermost on top. An empty stack means a value is a top-level
         * named property.
         */
        private final FastStack<Object> coContainers = new FastStack<Object>();
        /**
         * Namespace prefix to URI, filled by the prefix-mapping callbacks and used to skip
         * prefixed elements of other namespaces.
         */
        private HashMap<String, String> coNamespaceMapping = new HashMap<String, String>();
        /**
         * True between the start and end of a value element that had no value attribute.
         */
        private boolean cbDeferedValue;
        private boolean cbIsNull;
        /**
         * Full key of a deferred top-level value; null when the deferred value belongs in a
         * container.
         */
        private String cSKey;
        private String cSClass;
        /**
         * Resource path recorded in coResources for each property set; null for top-level loads.
         */
        private String cSResource;

        public ConfigurationHandler()
        {
        }

        public ConfigurationHandler(String pSPrefix)
        {
            cSPrefix.append(pSPrefix);
        }

        public void setResource(String pSResource)
        {
            cSResource = pSResource;
        }

        /**
         * Takes the element's local name only when it belongs to the vconf namespace or to none.
         * With an empty qName the URI decides; otherwise a prefixed name is skipped when its
         * prefix maps to another URI, and an unprefixed one is always taken. Unrecognized names,
         * such as the configuration root, fall through every branch and are ignored.
         */
        public void startElement(String pSUri, String pSLocalName, String pSQName, Attributes poAttributes)
            throws SAXException
        {
            String lSNodeName;

            if (pSQName == null || pSQName.length() == 0)
            {
                if (pSUri != null && pSUri.length() > 0 && !pSUri.equals("http://brasanix.com/vcore/vconf/1.0"))
                {
                    return;
                }
                else
                {
                    lSNodeName = pSLocalName;
                }
            }
            else
            {
                int liPosColon = pSQName.indexOf(':');

                if (liPosColon == -1)
                {
                    lSNodeName = pSQName;
                }
                else
                {
                    String lSURI = coNamespaceMapping.get(pSQName.substring(0, liPosColon));
                    if (lSURI != null && lSURI.length() > 0 && !lSURI.equals("http://brasanix.com/vcore/vconf/1.0"))
                    {
                        return;
                    }
                    lSNodeName = pSQName.substring(liPosColon + 1);
                }
            }

            if ("include".equals(lSNodeName))
            {
                String lSSrc = poAttributes.getValue("src");
                if (lSSrc != null)
                {
                    // The include is loaded at once under the current category, before later
                    // siblings are read. If it fails, this parse is aborted with the included
                    // file's message.
                    if (!init(lSSrc, cSPrefix.toString()))
                    {
                        throw new SAXException(cSErrorMessage);
                    }
                }
            }
            else if ("category".equals(lSNodeName))
            {
                String lSName = poAttributes.getValue("name");
                if (lSName != null)
                {
                    // Example: under prefix /app, category Net pushes 4, the length of /app, and
                    // makes the prefix /app/net; its end element cuts the prefix back to /app.
                    // Names are lower-cased, so Net and net share one category.
                    coIndex.add(cSPrefix.length());
                    cSPrefix.append('/').append(lSName.toLowerCase());
                    String lSCategory = cSPrefix.toString();
                    ArrayList[] laoIndex = new ArrayList[] { new ArrayList<String>(), new ArrayList<String>() };

                    if (coCategories.putIfAbsent(lSCategory, laoIndex) != null)
                    {
                        // A category met again (in another file, or set before) keeps its index.
                        return;
                    }

                    // A new category is linked into its parent's slot 1. The parent is either an
                    // enclosing category registered earlier or the root.
                    String lSParentCategory = getParentCategory(lSCategory);
                    coCategories.get(lSParentCategory)[1].add(lSCategory);
                }
            }
            else if ("list".equals(lSNodeName))
            {
                // Inside another container the new list has no name. It is added to the enclosing
                // collection or pair and becomes the target for its own children.
                if (!coContainers.isEmpty())
                {
                    Object loList = createInstance(poAttributes, ArrayList.class);
                    addToContainer(loList);
                    coContainers.push(loList);
                }
                else
                {
                    String lSName = poAttributes.getValue("name");
                    if (lSName != null)
                    {
                        Object loList = null;
                        String lSKey = cSPrefix.toString() + '/' + lSName.toLowerCase();

                        // With append="true", the list already stored under this key is reused and
                        // its children are added to it. Otherwise, or when nothing is stored, a
                        // fresh list replaces any previous value.
                        if ("true".equals(poAttributes.getValue("append")))
                        {
                            loList = coProperties.get(lSKey);
                        }

                        if (loList == null)
                        {
                            loList = createInstance(poAttributes, ArrayList.class);
                            set(lSKey, loList);
                            if (cSResource != null)
                            {
                                coResources.put(lSKey, cSResource);
                            }
                        }

                        // The list is pushed even when reused, so nested values go into it and the
                        // matching end element pops it.
                        coContainers.push(loList);
                    }

                    // we don't log errors here, value is ignored
                }
            }
            else if ("set".equals(lSNodeName))
            {
                if (!coContainers.isEmpty())
                {
                    Object loSet = createInstance(poAttributes, HashSet.class);
                    addToContainer(loSet);
                    coContainers.push(loSet);
                }
                else
                {
                    String lSName = poAttributes.getValue("name");
                    if (lSName != null)
                    {
                        Object loSet = null;
                        String lSKey = cSPrefix.toString() + '/' + lSName.toLowerCase();

                        if ("true".equals(poAttributes.getValue("append")))
                        {
                            loSet = coProperties.get(lSKey);
                        }

                        if (loSet == null)
                        {
                            loSet = createInstance(poAttributes, HashSet.class);
                            set(lSKey, loSet);
                            if (cSResource != null)
                            {
                                coResources.put(lSKey, cSResource);
                            }
                        }

                        coContainers.push(loSet);
                    }
                }
            }
            else if ("map".equals(lSNodeName))
            {
                if (!coContainers.isEmpty())
                {
                    Object loMap = createInstance(poAttributes, HashMap.class);
                    addToContainer(loMap);
                    coContainers.push(loMap);
                }
                else
                {
                    String lSName = poAttributes.getValue("name");
                    if (lSName != null)
                    {
                        Object loMap = null;
                        String lSKey = cSPrefix.toString() + '/' + lSName.toLowerCase();

                        if ("true".equals(poAttributes.getValue("append")))
                        {
                            loMap = coProperties.get(lSKey);
                        }

                        if (loMap == null)
                        {
                            loMap = createInstance(poAttributes, HashMap.class);
                            set(lSKey, loMap);
                            if (cSResource != null)
                            {
                                coResources.put(lSKey, cSResource);
                            }
                        }

                        coContainers.push(loMap);
                    }
                }
            }
            else if ("pair".equals(lSNodeName))
            {
                // Values inside the pair go to this holder until the pair ends; endElement then
                // puts them into the map below it.
                coContainers.push(new Pair());
            }
            else if ("value".equals(lSNodeName))
            {
                Object loValue = null;
                String lSClass = poAttributes.getValue("class");
                String lSValue = poAttributes.getValue("value");
                String lSName;

                if (lSValue == null)
                {
                    // we need to handle CDATA sections, so we defer processing to end element
                    cSData.setLength(0);
                    cbDeferedValue = true;
                    // cbIsNull is reset so that a <null/> seen in an earlier value cannot carry
                    // over.
                    cbIsNull = false;

                    if (coContainers.isEmpty())
                    {
                        lSName = poAttributes.getValue("name");
                        if (lSName == null)
                        {
                            throw new SAXException(Resources.getString(Configuration.class, "required_name"));
                        }
                        // The key is fixed now, while cSPrefix still names the enclosing category.
                        cSKey = cSPrefix.toString() + '/' + lSName.toLowerCase();
                    }

                    cSClass = lSClass;
                    return;
                }

                // Class keywords are matched case-sensitively; with no class the text stays a
                // String. Numeric parse errors are not caught here. They propagate out of parse as
                // runtime exceptions, and the catch in init reports them.
                if (lSClass == null)
                {
                    loValue = lSValue;
                }
                else if ("String".equals(lSClass))
                {
                    loValue = lSValue;
                }
                else if ("int".equals(lSClass))
                {
                    loValue = new Integer(lSValue);
                }
                else if ("double".equals(lSClass))
                {
                    loValue = new Double(lSValue);
                }
                else if ("boolean".equals(lSClass))
                {
                    // new Boolean gives true only for "true" in any case; any other text,
                    // including "yes", gives false.
                    loValue = new Boolean(lSValue);
                }
                else if ("long".equals(lSClass))
                {
                    loValue = new Long(lSValue);
                }
                else if ("float".equals(lSClass))
                {
                    loValue = new Float(lSValue);
                }
                else if ("short".equals(lSClass))
                {
                    loValue = new Short(lSValue);
                }
                else if ("byte".equals(lSClass))
                {
                    loValue = new Byte(lSValue);
                }
                else if ("char".equals(lSClass))
                {
                    loValue = new Character(lSValue.charAt(0));
                }
                else
                {
                    try
                    {
                        // Any other class name must name a class with a public constructor taking
                        // one String, for example java.math.BigDecimal with value 1.5.
                        loValue = Class.forName(lSClass).getConstructor(String.class).newInstance(lSValue);
                    }
                    catch (Exception leException)
                    {
                        throw new SAXException(leException);
                    }
                }

                if (coContainers.isEmpty())
                {
                    lSName = poAttributes.getValue("name");

                    if (lSName == null)
                    {
                        throw new SAXException(Resources.getString(Configuration.class, "required_name"));
                    }

                    String lSKey = cSPrefix.toString() + '/' + lSName.toLowerCase();

                    // A repeated name replaces the previous value, and stays listed once.
                    set(lSKey, loValue);
                    if (cSResource != null)
                    {
                        coResources.put(lSKey, cSResource);
                    }
                }
                else
                {
                    addToContainer(loValue);
                }
            }
            else if ("null".equals(lSNodeName) && cbDeferedValue)
            {
                cbIsNull = true;
            }
        }

        /**
         * A Pair takes the value as its key or its value; otherwise the top of the stack must be a
         * List or a Set. A value placed directly in a map without a pair element hits the
         * Collection cast and throws ClassCastException.
         */
        private final void addToContainer(Object poValue)
        {
            Object loContainer = coContainers.peek();

            if (loContainer instanceof Pair)
            {
                ((Pair)loContainer).push(poValue);
            }
            else
            {
                ((Collection)coContainers.peek()).add(poValue);
            }
        }

        /**
         * Builds a container from the class attribute, or from poDefault when there is none,
         * through the no-argument constructor. A missing class, a missing constructor or a failing
         * constructor becomes a SAXException that ends the parse.
         */
        private Object createInstance(Attributes poAttributes, Class<?> poDefault)
            throws SAXException
        {
            String lSClass = poAttributes.getValue("class");
            try
            {
                Class<?> loClass;
                if (lSClass == null)
                {
                    loClass = poDefault;
                }
                else
                {
                    loClass = Class.forName(lSClass);
                }

                return loClass.newInstance();
            }
            catch (Exception leException)
            {
                throw new SAXException(leException);
            }
        }

        /**
         * Text is kept only while a deferred value is open. SAX may deliver it in several calls,
         * so each piece is appended, and whitespace is kept as it is.
         */
        public void characters(char[] pacCh, int piStart, int piLength)
            throws SAXException
        {
            if (cbDeferedValue)
            {
                cSData.append(pacCh, piStart, piLength);
            }
        }

        /**
         * Applies the same namespace test as startElement, so elements skipped at their start are
         * also skipped at their end.
         */
        public void endElement(String pSUri, String pSLocalName, String pSQName)
            throws SAXException
        {
            String lSNodeName;

            if (pSQName == null || pSQName.length() == 0)
            {
                if (pSUri != null && pSUri.length() > 0 && !pSUri.equals("http://brasanix.com/vcore/vconf/1.0"))
                {
                    return;
                }
                else
                {
                    lSNodeName = pSLocalName;
                }
            }
            else
            {
                int liPosColon = pSQName.indexOf(':');

                if (liPosColon == -1)
                {
                    lSNodeName = pSQName;
                }
                else
                {
                    String lSURI = coNamespaceMapping.get(pSQName.substring(0, liPosColon));
                    if (lSURI != null && lSURI.length() > 0 && !lSURI.equals("http://brasanix.com/vcore/vconf/1.0"))
                    {
                        return;
                    }
                    lSNodeName = pSQName.substring(liPosColon + 1);
                }
            }

            if ("category".equals(lSNodeName))
            {
                // Cuts the prefix back to the length saved when the category started.
                cSPrefix.setLength(coIndex.removeAt(coIndex.size() - 1));
            }
            else if ("pair".equals(lSNodeName))
            {
                // The pair sits on top of its map, which must be a Map. A pair with only one child
                // puts that key with a null value.
                Pair loPair = (Pair)coContainers.pop();
                ((Map)coContainers.peek()).put(loPair.coKey, loPair.coValue);
            }
            else if ("value".equals(lSNodeName) && cbDeferedValue)
            {
                // The collected text is used untrimmed, so <value name="n" class="int"> 5 </value>
                // fails on " 5 ", and text without a class keeps its surrounding whitespace.
                Object loValue;

                if (cbIsNull) // explicit null setting
                {
                    loValue = null;
                }
                else if (cSClass == null)
                {
                    loValue = cSData.toString();
                }
                else if ("int".equals(cSClass))
                {
                    loValue = new Integer(cSData.toString());
                }
                else if ("double".equals(cSClass))
                {
                    loValue = new Double(cSData.toString());
                }
                else if ("boolean".equals(cSClass))
                {
                    loValue = new Boolean(cSData.toString());
                }
                else if ("String".equals(cSClass))
                {
                    loValue = cSData.toString();
                }
                else if ("long".equals(cSClass))
                {
                    loValue = new Long(cSData.toString());
                }
                else if ("float".equals(cSClass))
                {
                    loValue = new Float(cSData.toString());
                }
                else if ("short".equals(cSClass))
                {
                    loValue = new Short(cSData.toString());
                }
                else if ("byte".equals(cSClass))
                {
                    loValue = new Byte(cSData.toString());
                }
                else if ("char".equals(cSClass))
                {
                    loValue = new Character(cSData.charAt(0));
                }
                else
                {
                    try
                    {
                        loValue = Class.forName(cSClass).getConstructor(String.class).newInstance(cSData.toString());
                    }
                    catch (Exception leException)
                    {
                        throw new SAXException(leException);
                    }
                }

                // An empty container stack means the key saved at the start applies; otherwise the
                // value joins the innermost container.
                if (coContainers.isEmpty())
                {
                    set(cSKey, loValue);
                    if (cSResource != null)
                    {
                        coResources.put(cSKey, cSResource);
                    }
                }
                else
                {
                    addToContainer(loValue);
                }

                // Clearing the flag stops characters from collecting text outside a value. cSClass
                // is simply overwritten by the next deferred value.
                cSKey = null;
                cbDeferedValue = false;
            }
            else if ("list".equals(lSNodeName) || "set".equals(lSNodeName) || "map".equals(lSNodeName))
            {
                // Each container element's end pops the entry that its start pushed.
                coContainers.pop();
            }
        }

        public void startPrefixMapping(String pSPrefix, String pSUri)
            throws SAXException
        {
            // The prefix map lets qualified names be checked against the vconf namespace.
            coNamespaceMapping.put(pSPrefix, pSUri);
        }

        public void endPrefixMapping(String pSPrefix)
            throws SAXException
        {
            coNamespaceMapping.remove(pSPrefix);
        }
    }

    /**
     * Collects the children of a pair element. The first value pushed becomes the key, and every
     * later one overwrites the value, so the last of several value children wins.
     */
    private static class Pair
    {
        private boolean cbFillingValue;

        public Object coKey;
        public Object coValue;

        Pair()
        {
        }

        public void push(Object poValue)
        {
            if (cbFillingValue)
            {
                coValue = poValue;
            }
            else
            {
                coKey = poValue;
                cbFillingValue = true;
            }
        }
    }

    /**
     * Last failure message, shared by all loaders and read by getErrorMessage. Like the property
     * maps, it is static and package-visible.
     */
    static String cSErrorMessage = null;
}
