/*
 * Writes XML configuration files into a temporary folder and loads them through
 * Configuration.init, either with the -config switch or directly from a path or a reader. Values
 * are then read back by path. Lookups are in lower case, so User and Refresh-Delay are found as
 * /user/chronogram/refresh-delay. The tests cover typed values, lists, maps, null, CDATA, include
 * and foreign namespaces. They also cover a save and reload round trip, two files merged, and
 * files that must fail to load.
 */
package com.brasanix.junit.vcore.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brasanix.vcore.util.Configuration;
import com.brasanix.vcore.util.commandline.Switch;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Loads an XML configuration file the way AbstractMain does, through the -config switch.
 */
public class ConfigurationTest {

    /**
     * A fresh folder for each test, so file names such as a.xml never clash between tests.
     */
    @Rule
    public TemporaryFolder coFolder = new TemporaryFolder();

    /** Writes a configuration file holding the given elements and answers its path. */
    private String file(final String pSName, final String pSBody) throws Exception {
        // Every body is wrapped in a root element carrying the configuration namespace; elements
        // from any other namespace are skipped, as /types/other shows.
        final File loFile = coFolder.newFile(pSName);
        Files.writeString(loFile.toPath(), "<configuration xmlns=\"http://brasanix.com/vcore/vconf/1.0\">" + pSBody
                + "</configuration>");
        return loFile.getAbsolutePath();
    }

    @Test(timeout = 10000)
    public void testInitReadsXMLFile() throws Exception {
        // class="int" makes the value an Integer, while title has no class and takes its element
        // text as a String.
        final String lSFile = file("conf.xml", "<category name=\"User\"><category name=\"Chronogram\">"
                + "<value name=\"Refresh-Delay\" class=\"int\" value=\"200\"/></category>"
                + "<value name=\"title\">Hello</value></category>");

        // true lets extra tokens through, though here there are none, only -config and its file.
        assertTrue(Configuration.getErrorMessage(),
                Configuration.init(new String[] { "-config", lSFile }, new Switch[0], true));
        assertEquals(200, Configuration.getInt("/user/chronogram/refresh-delay"));
        assertEquals("Hello", Configuration.getString("/user/title"));
        // A command line option is stored with no category of its own, and can still be removed.
        Configuration.remove("/commandline/config");
        assertFalse(Configuration.contains("/commandline/config"));
    }

    @Test(timeout = 10000)
    public void testTypesContainersAndInclude() throws Exception {
        final String lSIncluded = file("inc.xml", "<value name=\"Deep\" class=\"short\" value=\"7\"/>");
        // A value takes its content from the value attribute or from the element text; class names
        // a primitive or a class built from the string, such as java.io.File.
        assertTrue(Configuration.getErrorMessage(), Configuration.init(file("types.xml", "<category name=\"types\">"
                + "<value name=\"ratio\" class=\"double\">2.5</value><value name=\"on\" class=\"boolean\" value=\"TRUE\"/>"
                + "<value name=\"c\" class=\"char\" value=\"xyz\"/><value name=\"file\" class=\"java.io.File\" value=\"a\"/>"
                + "<value name=\"text\"><![CDATA[a < b\nc]]></value><value name=\"none\"><null/></value>"
                + "<list name=\"hosts\"><value value=\"h1\"/><list><value class=\"int\" value=\"1\"/></list>"
                + "<map><pair><value value=\"k\"/><value class=\"long\" value=\"2\"/></pair></map></list>"
                + "<list name=\"hosts\" append=\"true\"><value value=\"h2\"/></list>"
                + "<o:value xmlns:o=\"urn:other\" name=\"other\" value=\"1\"/>"
                + "<category name=\"inc\"><include src=\"" + lSIncluded + "\"/></category></category>")));
        assertEquals(2.5d, Configuration.get("/types/ratio"));
        assertEquals(Boolean.TRUE, Configuration.get("/types/on"));
        // A char keeps only the first character of xyz.
        assertEquals('x', Configuration.get("/types/c"));
        assertEquals(new File("a"), Configuration.get("/types/file"));
        assertEquals("a < b\nc", Configuration.get("/types/text"));
        // contains tells a stored null apart from a missing key, which get alone cannot, since
        // both answer null.
        assertTrue(Configuration.contains("/types/none") && Configuration.get("/types/none") == null);
        // One list holds a string, a nested list, a map and h2: the second hosts list, with
        // append="true", adds to the first instead of replacing it.
        assertEquals(Arrays.asList("h1", Arrays.asList(1), Map.of("k", 2L), "h2"), Configuration.get("/types/hosts"));
        assertFalse(Configuration.contains("/types/other"));
        // The included file's value lands under inc, the category holding the include, and its
        // name Deep is read as deep.
        assertEquals((short) 7, Configuration.get("/types/inc/deep"));
        // The byte getters answer a byte, the default included.
        final byte lyDeep = Configuration.getByte("/types/inc/deep", (byte) 1);
        assertEquals(7, lyDeep);
        assertEquals(3, Configuration.getByte("/types/missing", (byte) 3));
        // save writes what init reads back, the null value included.
        final StringWriter loSaved = new StringWriter();
        // Writes the subtree under /types to the writer as configuration XML.
        Configuration.save(loSaved, new String[] { "/types" }, null);
        // Empties the store first, so the reload must bring the null value back from the saved
        // text alone.
        Configuration.clear(false);
        assertTrue(Configuration.getErrorMessage(), Configuration.init(new StringReader(loSaved.toString())));
        assertTrue(Configuration.contains("/types/none") && Configuration.get("/types/none") == null);
    }

    @Test(timeout = 10000)
    public void testSeveralFilesThenBadOnes() throws Exception {
        final String lSFirst = file("a.xml", "<category name=\"merge\"><value name=\"a\" value=\"1\"/>"
                + "<value name=\"both\" value=\"a\"/></category>");
        final String lSSecond = file("b.xml", "<category name=\"Merge\"><value name=\"both\" value=\"b\"/>"
                + "<value name=\"b\" value=\"2\"/></category>");
        // Both files load in order from one -config value split on ; and the later file wins a
        // shared key, so both is b. Merge and merge name the same category.
        assertTrue(Configuration.init(new String[] { "-config", lSFirst + ";" + lSSecond }, new Switch[0], true));
        assertEquals("b", Configuration.getString("/merge/both"));
        assertEquals("1", Configuration.getString("/merge/a"));
        // The category lists each of its keys once, whichever file set it.
        final String[] laSKeys = Configuration.getSubPropertiesKeys("/merge");
        Arrays.sort(laSKeys);
        assertArrayEquals(new String[] { "/merge/a", "/merge/b", "/merge/both" }, laSKeys);
        // merge appears once among the root's subcategories, though both files declare it.
        assertEquals(1, Collections.frequency(Arrays.asList(Configuration.getSubCategoriesKeys("/")), "/merge"));

        final String lSMissing = new File(coFolder.getRoot(), "missing.xml").getPath();
        // One missing file fails the whole init even after a good one, and the message names the
        // missing path in brackets.
        assertFalse(Configuration.init(new String[] { "-config", lSFirst + ";" + lSMissing }, new Switch[0], true));
        assertTrue(Configuration.getErrorMessage(), Configuration.getErrorMessage().contains("[" + lSMissing + "]"));
        // Four broken bodies: a value with no name, an int that does not parse, an unclosed
        // element and an unknown class; each must fail with the shared message prefix.
        for (final String lSBody : new String[] { "<value value=\"no name\"/>", "<value name=\"n\" class=\"int\" value=\"x\"/>",
            "<category name=\"open\">", "<value name=\"n\" class=\"com.brasanix.NoSuchClass\">1</value>" }) {
            // hashCode gives each body its own file name, since newFile refuses a name that
            // already exists in the folder.
            assertFalse(lSBody, Configuration.init(file("bad" + lSBody.hashCode() + ".xml", lSBody)));
            assertTrue(Configuration.getErrorMessage().startsWith("Cannot load the configuration : "));
        }
    }
}
