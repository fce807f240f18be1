/*
 * Static helpers for moving images between Toolkit images and BufferedImage, building an 8-bit
 * indexed image, applying operators, resizing by affine scaling, picking contrast colors by
 * luminance, and deriving black shadow paints. convertToAWTImage pipes source pixels through an
 * AffineTransformOp wrapped in a BufferedImageFilter to produce a Toolkit image.
 * convertToBufferedImage draws any Image onto a new BufferedImage, and both the indexed conversion
 * and the shadow texture fall back on it.
 */
package com.brasanix.vcore.awt.image;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Paint;
import java.awt.TexturePaint;
import java.awt.Toolkit;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageFilter;
import java.awt.image.BufferedImageOp;
import java.awt.image.DataBuffer;
import java.awt.image.FilteredImageSource;
import java.awt.image.IndexColorModel;
import java.awt.image.PixelGrabber;

public final class ImageToolkit {
	private ImageToolkit() {
		super();
	}

	public static Image convertToAWTImage(final BufferedImage poSourceImage) {
		// With the identity transform this is a plain copy.
		return convertToAWTImage(poSourceImage, new AffineTransform(), AffineTransformOp.TYPE_BILINEAR);
	}

	public static Image convertToAWTImage(final BufferedImage poSourceImage, final AffineTransform poTransform) {
		return convertToAWTImage(poSourceImage, poTransform, AffineTransformOp.TYPE_BILINEAR);
	}

	public static Image convertToAWTImage(final BufferedImage poSourceImage, final AffineTransform poTransform, final int piInterpolationType) {
		return Toolkit.getDefaultToolkit().createImage(
				new FilteredImageSource(poSourceImage.getSource(),
					new BufferedImageFilter(new AffineTransformOp(poTransform, piInterpolationType))
				)
		);
	}

	public static BufferedImage convertToBufferedImage(final Image poSourceImage, final int piImageType) {
		// getWidth and getHeight return -1 while the size is still unknown, and the BufferedImage
		// constructor then throws IllegalArgumentException.
		return convertToBufferedImage(poSourceImage, poSourceImage.getWidth(null), poSourceImage.getHeight(null), piImageType);
	}

	public static BufferedImage convertToBufferedImage(final Image poSourceImage, final int piWidth, final int piHeight, final int piImageType) {
		final BufferedImage loImage = new BufferedImage(piWidth, piHeight, piImageType);
		final Graphics loGraphics = loImage.createGraphics();

		// Scales to the target size; with a null observer, an image that has not finished loading
		// may be drawn only in part.
		loGraphics.drawImage(poSourceImage, 0, 0, piWidth, piHeight, null);
		loGraphics.dispose();
		
		return loImage;
	}

	/**
	 * Holds at most 256 distinct colors, counting one shared transparent entry. With more colors
	 * the image is drawn on the standard indexed palette instead (nearest colors, no transparency).
	 */
	public static BufferedImage convertRGBToIndexedColorImage(final Image poImage) {

		final int[] laiPalette = new int[256];
		int liPaletteSize = 0;
		// First holds one ARGB value per pixel, then each slot is overwritten with that pixel's
		// palette index.
		final int[] laiPixels = new int[poImage.getWidth(null) * poImage.getHeight(null)];

		int liTransparent = -1;

		PixelGrabber loGrabber = new PixelGrabber(poImage, 0, 0, poImage.getWidth(null), poImage.getHeight(null), laiPixels, 0, poImage.getWidth(null));
		try {
			// An interruption restores the interrupt flag and stops the conversion.
			loGrabber.grabPixels();
		} catch(final InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IllegalStateException("Interrupted while grabbing pixels", e);
		}

		// Walks the pixels backwards, so palette entries appear in order of first occurrence from
		// the end of the image.
		for(int i = laiPixels.length; i-- > 0; ) {
			// Every zero-alpha pixel maps to one shared entry whatever its RGB, and that entry
			// keeps the RGB of the first one found with alpha zero.
			if((laiPixels[i] & 0xff000000) == 0) {
				if(liTransparent == -1) {
					// A full palette makes the whole conversion fall back to drawing on the
					// standard indexed palette.
					if(liPaletteSize == laiPalette.length) {
						return convertToBufferedImage(poImage, BufferedImage.TYPE_BYTE_INDEXED);
					}
					laiPalette[liTransparent = liPaletteSize++] = laiPixels[i] & 0x00ffffff;
				}

				laiPixels[i] = liTransparent;

			} else {
				// Opaque palette entry: full alpha plus the pixel's RGB
				final int liPixel = 0xFF000000 + (laiPixels[i] & 0x00FFFFFF);

				boolean lbFound = false;
				// Linear search, up to 256 comparisons per opaque pixel.
				for(int j = liPaletteSize; j-- > 0; ) {
					if(laiPalette[j] == liPixel && liTransparent != j) {
						laiPixels[i] = j;
						lbFound = true;
						break;
					}
				}

				if(!lbFound) {
					if(liPaletteSize == laiPalette.length) {
						return convertToBufferedImage(poImage, BufferedImage.TYPE_BYTE_INDEXED);
					}
					laiPalette[liPaletteSize] = liPixel;
					laiPixels[i] = liPaletteSize++;
				}
			}
		}

		// The palette always has 256 entries, with unused ones left zero; liTransparent -1 means
		// the image has no transparent index.
		final BufferedImage loImage = new BufferedImage(poImage.getWidth(null), poImage.getHeight(null), BufferedImage.TYPE_BYTE_INDEXED, new IndexColorModel(8, laiPalette.length, laiPalette, 0, true, liTransparent, DataBuffer.TYPE_BYTE));
		loImage.getRaster().setPixels(0, 0, poImage.getWidth(null), poImage.getHeight(null), laiPixels);

		return loImage;
	}

	public static BufferedImage applyOperator(final BufferedImage poSourceImage, final BufferedImageOp poOperator) {
		// The destination is built by the operator itself, using the source's color model.
		return poOperator.filter(poSourceImage, poOperator.createCompatibleDestImage(poSourceImage, poSourceImage.getColorModel()));
	}

	public static Color chooseBestColor(final Color poColor) { 
		// Dark colors get white: pure blue (0,0,255) gives 29, so white, while pure green gives
		// 149, so black.
		final int liGray = (int)(0.2989 * poColor.getRed() + .5870 * poColor.getGreen() + .1140 * poColor.getBlue());

		if(liGray < 127) {
			return Color.white;
		} else {
			return Color.black;
		}
	}

	/**
	 * Uses the same threshold of 127 but returns the caller's colors.
	 */
	public static Color chooseBestColor(final Color poColor, final Color poBrightColor, final Color poDarkColor) { 
		final int liGray = (int)(0.2989 * poColor.getRed() + .5870 * poColor.getGreen() + .1140 * poColor.getBlue());

		if(liGray < 127) {
			return poBrightColor;
		} else {
			return poDarkColor;
		}
	}

	public static BufferedImage resize(final BufferedImage poImage, final int piWidth, final int piHeight) {
		// Defaults to nearest-neighbor interpolation.
		return resize(poImage, piWidth, piHeight, AffineTransformOp.TYPE_NEAREST_NEIGHBOR);
	}

	public static BufferedImage resize(final BufferedImage poImage, final int piWidth, final int piHeight, final int piInterpolationType) {
		// TYPE_CUSTOM cannot be passed to the BufferedImage constructor, so ARGB is used in that
		// case.
		final BufferedImage loImage = new BufferedImage(piWidth, piHeight, poImage.getType() == BufferedImage.TYPE_CUSTOM ? BufferedImage.TYPE_INT_ARGB : poImage.getType());

		final AffineTransform loTransform = new AffineTransform();
		// The casts keep the ratios fractional: 100x50 resized to 200x200 scales x by 2 and y by
		// 4.
		loTransform.scale((double)piWidth / poImage.getWidth(), (double)piHeight / poImage.getHeight());

		return new AffineTransformOp(loTransform, piInterpolationType).filter(poImage, loImage);
	}

	public static BufferedImage resize(final BufferedImage poImage, final int piSourceX, final int piSourceY, final int piSourceWidth, final int piSourceHeight, final int piDestWidth, final int piDestHeight, final int piInterpolationType) {
		final BufferedImage loImage = new BufferedImage(piDestWidth, piDestHeight, poImage.getType() == BufferedImage.TYPE_CUSTOM ? BufferedImage.TYPE_INT_ARGB : poImage.getType());

		final AffineTransform loTransform = new AffineTransform();
		loTransform.scale((double)piDestWidth / piSourceWidth, (double)piDestHeight / piSourceHeight);
		// The translation applies to points first, so with source x 10, width 20 and destination
		// width 40, pixel 10 maps to 0 and pixel 30 maps to 40.
		loTransform.translate(-piSourceX, -piSourceY);

		return new AffineTransformOp(loTransform, piInterpolationType).filter(poImage, loImage);
	}

	/**
	 * Produces a black paint of the same kind with each alpha scaled by piAlpha/255: alpha 200
	 * with piAlpha 128 gives 100.
	 */
	public static Paint createShadowPaint(Paint poPaint, int piAlpha) {
		if(poPaint instanceof Color) {
			return new Color(0, 0, 0, ((Color)poPaint).getAlpha() * piAlpha / 255);

	  } else if(poPaint instanceof GradientPaint) {
	  	final GradientPaint	loPaint = (GradientPaint)poPaint;
  		final Color	loColor1	= loPaint.getColor1();
  		final Color loColor2	= loPaint.getColor2();

  		return new GradientPaint(
  				loPaint.getPoint1(), new Color(0, 0, 0, loColor1.getAlpha() * piAlpha / 255),
  				loPaint.getPoint2(), new Color(0, 0, 0, loColor2.getAlpha() * piAlpha / 255),
  				loPaint.isCyclic());

	  } else if(poPaint instanceof TexturePaint) {
	  	final TexturePaint loPaint = (TexturePaint)poPaint;
	  	final BufferedImage loImage = loPaint.getImage();
	  	
    	// The texture goes through ShadowFilter and is redrawn into an ARGB buffer, and the anchor
    	// rectangle is kept.
    	return new TexturePaint(
  				convertToBufferedImage(
  					Toolkit.getDefaultToolkit().createImage(
  							new FilteredImageSource(loImage.getSource(),
  								new ShadowFilter(piAlpha)
  							)
  					),
  					BufferedImage.TYPE_INT_ARGB
  				),
  				loPaint.getAnchorRect()
  		);
	  }

	  // Any other Paint type is returned unchanged, with no shadowing.
	  return poPaint;
	}

}
