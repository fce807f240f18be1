/*
 * Writes a base bundle file and a French bundle file into a temporary folder and looks both up by
 * one name. The name has no suffix, and a locale is passed with it.
 */
package com.brasanix.junit.vcore.util;

import static org.junit.Assert.assertEquals;

import com.brasanix.vcore.util.ResourceBundleFactory;
import com.brasanix.vcore.util.XMLResourceBundle;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * XML bundles: a file per locale, and the base file for a locale without its own.
 */
public class ResourceBundleTest {

    @Rule
    public TemporaryFolder coFolder = new TemporaryFolder();

    @Test(timeout = 10000)
    public void testLocaleAndBaseFiles() throws Exception {
        // The base file gives its value as an attribute and the French file as element text, so
        // both entry forms get read.
        Files.writeString(coFolder.newFile("msgs.xml").toPath(), "<bundle><entry key=\"greet\" value=\"hello\"/></bundle>");
        Files.writeString(coFolder.newFile("msgs_fr.xml").toPath(), "<bundle><entry key=\"greet\">bonjour</entry></bundle>");
        // The bundle name is the folder path plus the base name, without a locale suffix or an
        // extension.
        final String lSName = new File(coFolder.getRoot(), "msgs").getPath();
        // No msgs_de.xml exists, so the German lookup falls back to msgs.xml.
        assertEquals("hello", ResourceBundleFactory.getInstance().getBundle(lSName, Locale.GERMAN).getString("greet"));
        // Locale.FRANCE is fr_FR; with no fr_FR file, it finds msgs_fr.xml.
        assertEquals("bonjour", XMLResourceBundle.getXMLBundle(lSName, Locale.FRANCE).getString("greet"));
    }
}
