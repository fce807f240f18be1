package com.brasanix.junit.vcore.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brasanix.vcore.util.Configuration;
import com.brasanix.vcore.util.commandline.Switch;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Loads an XML configuration file the way AbstractMain does, through the -config switch.
 */
public class ConfigurationTest {

    @Rule
    public TemporaryFolder coFolder = new TemporaryFolder();

    @Test(timeout = 10000)
    public void testInitReadsXMLFile() throws Exception {
        final File loFile = coFolder.newFile("conf.xml");
        Files.writeString(loFile.toPath(), "<configuration xmlns=\"http://brasanix.com/vcore/vconf/1.0\">"
                + "<category name=\"User\"><category name=\"Chronogram\">"
                + "<value name=\"Refresh-Delay\" class=\"int\" value=\"200\"/></category>"
                + "<value name=\"title\">Hello</value></category></configuration>");

        assertTrue(Configuration.getErrorMessage(),
                Configuration.init(new String[] { "-config", loFile.getAbsolutePath() }, new Switch[0], true));
        assertEquals(200, Configuration.getInt("/user/chronogram/refresh-delay"));
        assertEquals("Hello", Configuration.getString("/user/title"));
    }
}
