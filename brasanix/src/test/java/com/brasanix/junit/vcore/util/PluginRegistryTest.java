/*
 * Checks two things: the plugin registry's iterator and the reading of software version
 * descriptors from XML text. The registry test expects exactly one descriptor and checks its name,
 * class and version information. In the read helper, a SAX reader drives the handler that
 * SoftwareVersion.fromXML returns, which fills that same SoftwareVersion as the text is parsed.
 * Each call builds a fresh SoftwareVersion, so every bad input is parsed on its own and must end
 * in a SAXException.
 */
package com.brasanix.junit.vcore.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.brasanix.vcore.util.plugin.DefaultRegistry;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;
import com.brasanix.vcore.util.version.AbstractVersion;
import com.brasanix.vcore.util.version.ComponentVersion;
import com.brasanix.vcore.util.version.SoftwareVersion;
import com.brasanix.vcore.xml.sax.DefaultChainedHandlersManager;

import java.io.StringReader;
import java.util.Iterator;

import org.junit.Test;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Plugin and version descriptors.
 */
public class PluginRegistryTest {

    /** A services line whose descriptor or class is missing is skipped; the lines after it still load. */
    @Test(timeout = 10000)
    public void testBrokenServicesLinesAreSkipped() {
        // The registry is built for the IPluginDescriptor type and then iterated for that same
        // type.
        final Iterator<IPluginDescriptor> loIt = new DefaultRegistry(new Class<?>[] { IPluginDescriptor.class })
                .iterator(IPluginDescriptor.class);
        final IPluginDescriptor loGood = loIt.next();
        // A second element here would mean a broken line had been loaded rather than skipped.
        assertFalse(loIt.hasNext());
        assertEquals("good", loGood.getName());
        assertEquals(String.class, loGood.getPluginClass());
        final AbstractVersion loVersion = (AbstractVersion) loGood.getVersionInfos();
        assertEquals("2.10.3", loVersion.getVersion().getVersion());
        // A version given with no build part reads back with -1 as its build number.
        assertEquals(-1, loVersion.getVersion().getBuildNumber());
        // The plugin-name property of the version information carries the same name as the
        // descriptor.
        assertEquals("good", loVersion.getProperty(ComponentVersion.PROPERTY_PLUGIN_NAME));
    }

    /** Reads a software descriptor as the simulator's Main does. */
    private static SoftwareVersion read(final String pSXML) throws Exception {
        final SoftwareVersion loVersion = new SoftwareVersion();
        final XMLReader loReader = XMLReaderFactory.createXMLReader();
        // The handler returned by fromXML writes into loVersion, so the object is complete once
        // parse returns.
        loReader.setContentHandler(new DefaultChainedHandlersManager(loVersion.fromXML()));
        loReader.parse(new InputSource(new StringReader(pSXML)));
        return loVersion;
    }

    @Test(timeout = 10000)
    public void testVersionDescriptors() throws Exception {
        final SoftwareVersion loVersion = read("<version-descriptor id='t' name='T'><version number='1.2' build='7'/>"
                + "<properties><property name='AUTHORS'><array cls='java.lang.String' len='2'><str>a</str><str>b</str>"
                + "</array></property><property name='COPYRIGHT_SHORT'><str>(c) T</str></property></properties></version-descriptor>");
        assertEquals("1.2", loVersion.getVersion().getVersion());
        assertEquals(7, loVersion.getVersion().getBuildNumber());
        // A property holding a string array reads back as a String[] of its items, in order.
        assertArrayEquals(new String[] { "a", "b" }, loVersion.getTranslatedTextProperty("AUTHORS"));
        assertTrue(loVersion.toString(), loVersion.toString().endsWith("\n(c) T"));
        // These inputs lack the id, give a version element with no number, or put a '#' in the
        // number.
        for (final String lSBad : new String[] { "<version-descriptor name='T'/>",
            "<version-descriptor id='t' name='T'><version/></version-descriptor>",
            "<version-descriptor id='t' name='T'><version number='1.0#3'/></version-descriptor>" }) {
            try {
                read(lSBad);
                // The AssertionError from fail is not a SAXException, so it is not caught and the
                // test fails for any input that parses.
                fail(lSBad);
            }
            catch (final SAXException leExpected) {
            }
        }
    }
}
