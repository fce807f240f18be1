/*
 * Replaces every pixel with black whose alpha is the source alpha times ciMaxAlpha/255, so alpha
 * 255 with maximum 128 gives 128.
 */
package com.brasanix.vcore.awt.image;

import java.awt.image.RGBImageFilter;

public class ShadowFilter extends RGBImageFilter {
	private final int ciMaxAlpha;
	
	public ShadowFilter(final int piMaxAlpha) {
		this.canFilterIndexColorModel = true;
		this.ciMaxAlpha = piMaxAlpha;
	}

	public int filterRGB(final int piX, final int piY, final int piRGB) {
		return ((piRGB >> 24) & 0xFF) * this.ciMaxAlpha / 255 << 24;
	}
	
}
