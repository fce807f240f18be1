package com.brasanix.junit.vcore.awt.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brasanix.vcore.awt.image.ColorOpFactory;
import com.brasanix.vcore.awt.image.ImageToolkit;
import com.brasanix.vcore.awt.image.PaletteFactory;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;

import org.junit.Test;

/**
 * Palette conversion, gray operator and resizing, checked on the pixels of small images drawn here (no display needed).
 */
public class ImageToolkitTest {
    /** Draws vertical bands of the given colors, each piWidth pixels wide, on the whole height of the image. */
    private static BufferedImage draw(final BufferedImage poImage, final int piWidth, final Color... paoColors) {
        final Graphics2D loGraphics = poImage.createGraphics();
        for (int i = 0; i < paoColors.length; i++) {
            loGraphics.setColor(paoColors[i]);
            loGraphics.fillRect(i * piWidth, 0, piWidth, poImage.getHeight());
        }
        loGraphics.dispose();
        return poImage;
    }

    @Test(timeout = 10000)
    public void testIndexedColorImageFromStandardPalette() {
        // Cube colors (levels of 51) and a gray of the ramp are held exactly by the standard palette.
        final BufferedImage loSource = draw(new BufferedImage(6, 2, BufferedImage.TYPE_BYTE_INDEXED,
                PaletteFactory.newStandardNonDitheringPalette()), 2, Color.red, new Color(24, 24, 24), new Color(0, 102, 255));
        assertEquals(5 * 36, loSource.getRaster().getSample(0, 1, 0));
        assertEquals(216 + 1, loSource.getRaster().getSample(2, 1, 0));
        assertEquals(2 * 6 + 5, loSource.getRaster().getSample(5, 0, 0));
        assertEquals(0xFF181818, loSource.getRGB(3, 0));

        // The new palette holds the three colors met, from the last pixel backwards.
        final BufferedImage loIndexed = ImageToolkit.convertRGBToIndexedColorImage(loSource);
        assertEquals(BufferedImage.TYPE_BYTE_INDEXED, loIndexed.getType());
        for (int x = 0; x < 6; x++) {
            for (int y = 0; y < 2; y++) {
                assertEquals(2 - x / 2, loIndexed.getRaster().getSample(x, y, 0));
                assertEquals(loSource.getRGB(x, y), loIndexed.getRGB(x, y));
            }
        }
        // Fully transparent pixels share one transparent entry; the others stay opaque.
        final BufferedImage loMasked = ImageToolkit.convertRGBToIndexedColorImage(
                draw(new BufferedImage(3, 1, BufferedImage.TYPE_INT_ARGB), 1, new Color(0, 0, 0, 0), Color.green, Color.green));
        final IndexColorModel loModel = (IndexColorModel) loMasked.getColorModel();
        assertEquals(1, loModel.getTransparentPixel());
        assertEquals(1, loMasked.getRaster().getSample(0, 0, 0));
        assertEquals(0, loMasked.getRGB(0, 0) >>> 24);
        assertEquals(0xFF00FF00, loMasked.getRGB(1, 0));
        assertEquals(0xFF00FF00, loMasked.getRGB(2, 0));
        // More than 256 colors (a gradient of 300): drawn on the standard palette, which holds pure red.
        final BufferedImage loGradient = new BufferedImage(300, 1, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 300; x++) {
            loGradient.setRGB(x, 0, x == 0 ? 0xFF0000 : x);
        }
        final BufferedImage loReduced = ImageToolkit.convertRGBToIndexedColorImage(loGradient);
        assertEquals(BufferedImage.TYPE_BYTE_INDEXED, loReduced.getType());
        assertEquals(0xFFFF0000, loReduced.getRGB(0, 0));
    }

    @Test(timeout = 10000)
    public void testGrayOperator() {
        final BufferedImage loGray = ImageToolkit.applyOperator(draw(new BufferedImage(5, 1, BufferedImage.TYPE_INT_RGB), 1,
                Color.red, Color.green, Color.blue, Color.white, Color.black), ColorOpFactory.getGrayConvertOp());
        final int[] laiLevels = new int[5];
        for (int x = 0; x < 5; x++) {
            final Color loColor = new Color(loGray.getRGB(x, 0));
            assertEquals(loColor.getRed(), loColor.getGreen());
            assertEquals(loColor.getRed(), loColor.getBlue());
            laiLevels[x] = loColor.getRed();
        }
        // Luminance: green is the lightest primary, blue the darkest; white and black stay as they are.
        assertTrue(laiLevels[1] > laiLevels[0] && laiLevels[0] > laiLevels[2] && laiLevels[2] > 0);
        assertEquals(255, laiLevels[3]);
        assertEquals(0, laiLevels[4]);
    }

    @Test(timeout = 10000)
    public void testResize() {
        final BufferedImage loSource = draw(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), 1, Color.red, Color.blue);
        loSource.setRGB(1, 1, 0xFFFFFF);
        // Each source pixel becomes a 2 x 3 block.
        final BufferedImage loLarge = ImageToolkit.resize(loSource, 4, 6);
        assertEquals(BufferedImage.TYPE_INT_RGB, loLarge.getType());
        for (int x = 0; x < 4; x++) {
            for (int y = 0; y < 6; y++) {
                assertEquals(loSource.getRGB(x / 2, y / 3), loLarge.getRGB(x, y));
            }
        }
        // The right column alone (x = 1, 1 x 2 pixels) stretched to 3 x 4.
        final BufferedImage loPart = ImageToolkit.resize(loSource, 1, 0, 1, 2, 3, 4, AffineTransformOp.TYPE_NEAREST_NEIGHBOR);
        assertEquals(3, loPart.getWidth());
        for (int x = 0; x < 3; x++) {
            for (int y = 0; y < 4; y++) {
                assertEquals(loSource.getRGB(1, y / 2), loPart.getRGB(x, y));
            }
        }
    }
}
