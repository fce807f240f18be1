/*
 * The static initializer builds a fixed 256-color palette once, and each call wraps it in a new
 * 8-bit IndexColorModel with no alpha and no transparent index.
 */
package com.brasanix.vcore.awt.image;

import java.awt.image.DataBuffer;
import java.awt.image.IndexColorModel;

public class PaletteFactory {
	private static final int[] caiStandardNonDitheringPalette;
	
	public static IndexColorModel newStandardNonDitheringPalette() {
		return new IndexColorModel(8, 256, caiStandardNonDitheringPalette, 0, false, -1, DataBuffer.TYPE_BYTE);
	}
	
	private PaletteFactory() {
		super();
	}

	static {
		caiStandardNonDitheringPalette = new int[256];

		// 6x6x6 color cube, six levels per channel from 0 to 255
		for(int i = 0; i < 6; i++)
			for(int j = 0; j < 6; j++)
				for(int k = 0; k < 6; k++)
					caiStandardNonDitheringPalette[i * 36 + j * 6 + k] = (i * 51 << 16) + (j * 51 << 8) + k * 51;

		// The remaining 40 entries are grays from 18 up to 252 in steps of 6.
		int liGray = 18;
		for(int i = 216; i < 256; i++) {
			caiStandardNonDitheringPalette[i]	= liGray << 16 | liGray << 8 | liGray;
			liGray						+= 6;
		}
	}
}
