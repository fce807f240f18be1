/*
 * Image filter that turns each pixel gray by weighted luminance and keeps its alpha;
 * createDisabledImage runs one shared instance through the default toolkit.
 */
package com.brasanix.vcore.awt.image;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.FilteredImageSource;
import java.awt.image.RGBImageFilter;

public class GrayFilter extends RGBImageFilter {
	private static GrayFilter coStdFilter = new GrayFilter();

	public static Image createDisabledImage(final Image poImage) {
		return Toolkit.getDefaultToolkit().createImage(
				new FilteredImageSource(poImage.getSource(), coStdFilter)
		);
	}

	public GrayFilter() {
		super();
		// The result depends only on the color, so an indexed palette can be filtered instead of
		// every pixel.
		this.canFilterIndexColorModel = true;
	}

	public int filterRGB(final int piX, final int piY, final int piRGB) {
		// Example: pure red 255 gives 0.2989*255 = 76.
		int liGray = (int)(0.2989 * ((piRGB >> 16) & 0xFF) + .5870 * ((piRGB >> 8) & 0xFF) + .1140 * (piRGB & 0xFF));

		if(liGray < 0)
			liGray = 0;
		if(liGray > 255)
			liGray = 255;

		// The original alpha byte is kept, and gray goes into all three channels.
		return piRGB & 0xff000000 | (liGray << 16) | (liGray << 8) | (liGray << 0);
	}
	
}
