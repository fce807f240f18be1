package com.brasanix.vcore.awt;

import java.awt.Color;
import java.awt.Paint;
import java.awt.PaintContext;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.ColorModel;

/**
 * This class provides a paint that is the gradient producted by 
 * a circular symetrical radius pointing out from the given point.<br><br>
 * Two colors are specified for both the center of the circle (innerradius)
 * and the edges of the circle (outer radius).  The colors will be blended
 * linearly.
 * 
 * @see RadialGradientPaintContext
 */
public class RadialGradientPaint
    implements
        Paint {

    /** The coordinates of the circle's center point */
    private Point2D coCenter;

    /**
     * The radius of the outer circle to which the inner color
     * will be interpolated.
     */
    private double cdOutRadius;

    /**
     * The radius of the inner circle to which the center color
     * is applied.
     */
    private double cdInRadius;

    /** The color of the gradient on the center point */
    private Color coCenterColor;

    /** The color of the gradient on the outer edge */
    private Color coOutColor;

    /**
     * Constructs a RadialGradientPaint with the given attributes.
     * 
     * @param pdX X coordinate of the circle's center point
     * @param pdY Y coordinate of the circle's center point
     * @param poCenterColor Color on the circle's center point
     * @param pdInRadius Radius of the inner circle to which color will be set.
     * @param poOutColor Color on the outer circle to which intermediate values will be interpolated
     * @param pdOutRadius Radius of the outer circle to which the inner color should be extended.
     */
    public RadialGradientPaint(double pdX, double pdY, Color poCenterColor,
            double pdInRadius, double pdOutRadius, Color poOutColor) {
        // An inner radius of 0 is allowed and gives a gradient starting at the exact center. The
        // outer radius must be strictly positive.
        if (pdInRadius < 0.0) {
            throw new IllegalArgumentException(
                    "Inner radius must be greater than or equal to 0.");
        }
        if (pdOutRadius <= 0.0) {
            throw new IllegalArgumentException(
                    "Outter radius must be greater than 0.");
        }
        // Null colors are rejected here so the failure shows at construction rather than later,
        // when getTransparency or the context reads the color components.
        if (poCenterColor == null || poOutColor == null) {
            throw new NullPointerException("Colors cannot be null");
        }
        // The center is kept in user space and transformed again for each context.
        coCenter = new Point2D.Double(pdX, pdY);
        coCenterColor = poCenterColor;
        coOutColor = poOutColor;
        cdInRadius = pdInRadius;
        cdOutRadius = pdOutRadius;
    }

    /**
     * Creates and returns a PaintContext used to generate the 
     * radial gradient pattern (a RadialGradientPaintContext).
     */
    public PaintContext createContext(ColorModel coColorModel,
            Rectangle poDeviceBounds, Rectangle2D poUserBounds,
            AffineTransform poTransform, RenderingHints poHints) {
        // the center point is transformed into device space
        Point2D loTransformedPoint = poTransform.transform(coCenter, null);
        // Only the center goes through the transform. The radii are passed as given and are
        // measured in device pixels by the context.
        return new RadialGradientPaintContext(loTransformedPoint, cdInRadius,
                cdOutRadius, coCenterColor, coOutColor);
    }

    /**
     * Returns the transparency, which will be 
     * {@link java.awt.Transparency#OPAQUE} if the colors
     * are opaque (ie, have alpha components equal to 255), or
     * {@link  java.awt.Transparency#TRANSLUCENT}
     * if the colors are not opaque.
     */
    public int getTransparency() {
        int liAlpha1 = coCenterColor.getAlpha();
        int liAlpha2 = coOutColor.getAlpha();
        // ANDing the two alphas yields 0xff only when both are 255. For example, 255 & 254 = 254
        // gives TRANSLUCENT.
        return (liAlpha1 & liAlpha2) == 0xff ? OPAQUE : TRANSLUCENT;
    }
}
