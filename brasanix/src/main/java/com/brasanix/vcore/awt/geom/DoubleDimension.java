/*
 * Mutable double-precision Dimension2D whose public fields can be set directly or through setSize;
 * the no-argument constructor gives width and height zero.
 */
package com.brasanix.vcore.awt.geom;

import java.awt.geom.Dimension2D;

public class DoubleDimension extends Dimension2D {
	public double cdWidth;
	public double cdHeight;

	public DoubleDimension() {
		this(0.0, 0.0);
	}

	public DoubleDimension(final double pdWidth, final double pdHeight) {
		this.cdWidth = pdWidth;
		this.cdHeight = pdHeight;
	}

	public double getHeight() {
		return this.cdHeight;
	}

	public double getWidth() {
		return this.cdWidth;
	}

	public void setSize(final double pdWidth, final double pdHeight) {
		this.cdWidth = pdWidth;
		this.cdHeight = pdHeight;
	}

}
