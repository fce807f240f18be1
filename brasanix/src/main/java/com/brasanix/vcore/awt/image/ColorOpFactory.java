/*
 * Hands out a new ColorConvertOp to the gray color space, without rendering hints, on each call.
 */
package com.brasanix.vcore.awt.image;

import java.awt.color.ColorSpace;
import java.awt.image.ColorConvertOp;

public class ColorOpFactory {
	private ColorOpFactory() {
		super();
	}

	public static ColorConvertOp getGrayConvertOp() {
		return new ColorConvertOp(ColorSpace.getInstance(ColorSpace.CS_GRAY), null);
	}

}
