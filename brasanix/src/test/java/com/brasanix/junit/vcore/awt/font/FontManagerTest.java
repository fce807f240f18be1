/*
 * Looks for a "-Bold.ttf" file that has a plain ".ttf" sibling, first under /usr/share/fonts and
 * then in the JDK's lib/fonts, at most 8 levels deep. If no such pair exists the test is skipped
 * through Assume rather than failed. It registers the plain face first and the bold face second,
 * then adds an alias for the family. Lookups by family or alias, by style constant and by
 * TextAttribute map are all expected to resolve to the matching face name.
 */
package com.brasanix.junit.vcore.awt.font;

import static org.junit.Assert.assertEquals;

import com.brasanix.vcore.awt.font.FontManager;

import java.awt.Font;
import java.awt.font.TextAttribute;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.AttributedCharacterIterator.Attribute;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import org.junit.Assume;
import org.junit.Test;

/**
 * Loads a plain and a bold TrueType face of one family found on the machine.
 */
public class FontManagerTest {

    @Test(timeout = 30000)
    public void testLoadedFacesByFamilyAndAlias() throws Exception {
        Optional<Path> loBold = Optional.empty();
        for (final String lSDir : new String[] { "/usr/share/fonts", System.getProperty("java.home") + "/lib/fonts" }) {
            // Once a pair is found, isEmpty() is false and the second directory is not searched.
            if (loBold.isEmpty() && Files.isDirectory(Paths.get(lSDir))) {
                try (Stream<Path> loFiles = Files.find(Paths.get(lSDir), 8, (p, a) -> p.toString().endsWith("-Bold.ttf")
                        && Files.exists(Paths.get(p.toString().replace("-Bold.ttf", ".ttf"))))) {
                    loBold = loFiles.findFirst();
                }
            }
        }
        Assume.assumeTrue("no plain and bold TrueType pair on this machine", loBold.isPresent());
        final String lSBold = loBold.get().toString();
        // The family name returned for the plain file is the key for every later lookup.
        final String lSFamily = FontManager.registerFont(lSBold.replace("-Bold.ttf", ".ttf"));
        FontManager.registerFont(lSBold);
        // The expected bold name comes straight from the file through Font.createFont, so it does
        // not depend on FontManager.
        final String lSBoldName = Font.createFont(Font.TRUETYPE_FONT, new File(lSBold)).getFontName();
        final String lSPlainName = FontManager.getFont(lSFamily, Font.PLAIN, 12).getFontName();

        FontManager.registerAlias(lSFamily, "MyAlias");
        // The alias is registered as "MyAlias" but looked up as "myalias", so the test expects
        // alias lookup to ignore case.
        assertEquals(lSBoldName, FontManager.getFont("myalias", Font.BOLD, 12).getFontName());
        final Map<Attribute, Object> loAttributes = new HashMap<Attribute, Object>();
        loAttributes.put(TextAttribute.FAMILY, lSFamily);
        loAttributes.put(TextAttribute.WEIGHT, TextAttribute.WEIGHT_BOLD);
        loAttributes.put(TextAttribute.SIZE, 16f);
        assertEquals(lSBoldName, FontManager.getFont(loAttributes).getFontName());
        loAttributes.put(TextAttribute.FAMILY, "MyAlias");
        // With no WEIGHT entry, the alias and size alone are expected to give the plain face.
        loAttributes.remove(TextAttribute.WEIGHT);
        assertEquals(lSPlainName, FontManager.getFont(loAttributes).getFontName());
    }
}
