package com.brasanix.vcore.awt;

import java.awt.Color;
import java.awt.PaintContext;
import java.awt.geom.Point2D;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

/**
 * This PatiContext can generate a series of colors that are the
 * result of the interpolation across a radius pointing out from
 * a starting point.
 * 
 * @see RadialGradientPaint
 */
public class RadialGradientPaintContext
    implements
        PaintContext {

    /** The starting point of the radius */
    private final Point2D coCenterPoint;

    /** The radius of the outer circle */
    private final double cdOutRadius;

    /** The starting color of the gradient */
    private final Color coCenterColor;

    /** The radius of the inner circle */
    private final double cdInRadius;

    /** The ending color of the gradient */
    private final Color coOutColor;

    /**
     * Creates a new RadialGradientPaintContext with the given 
     * attributes.
     * 
     * @param poCenterPoint device space coordinates of the center point
     * @param pdInRadius Radius of the inner circle to which color will be set.
     * @param pdOutRadius Radius of the outer circle to which the inner color should be extended.
     * @param poCenterColor Color on the circle's center point
     * @param poOutColor Color on the outer circle to which intermediate values will be interpolated
     */
    public RadialGradientPaintContext(Point2D poCenterPoint, double pdInRadius,
            double pdOutRadius, Color poCenterColor, Color poOutColor) {
        // The context has no mutable state. All fields are final and each getRaster call starts
        // from scratch.
        this.coCenterPoint = poCenterPoint;
        this.coCenterColor = poCenterColor;
        this.cdInRadius = pdInRadius;
        this.cdOutRadius = pdOutRadius;
        this.coOutColor = poOutColor;
    }

    /**
     * Releases all of the native screen resources used by this 
     * PaintContext, which makes their memory available for other
     * uses. 
     */
    public void dispose() {
    }

    /** Returns the ColorModel of the output. */
    public ColorModel getColorModel() {
        // The default RGB model has four 8-bit bands in red, green, blue, alpha order. The
        // compatible raster therefore takes four ints per pixel in exactly the order written into
        // laiData.
        return ColorModel.getRGBdefault();
    }

    /**
     * Returns a Raster containing the colors generated for
     * the graphics operation.
     * @param piX The x coordinate of the area in device space for
     *                which colors are generated.
     * @param piY The y coordinate of the area in device space for
     *                which colors are generated.
     * @param piWidth The width of the area in device space for
     *                which colors are generated.
     * @param piHeight The height of the area in device space for
     *                which colors are generated.
     */
    public Raster getRaster(int piX, int piY, int piWidth, int piHeight) {
        //create Raster to be written to
        WritableRaster loRaster = getColorModel().createCompatibleWritableRaster(
                piWidth, piHeight);

        int liCenterRed = coCenterColor.getRed();
        int liCenterGreen = coCenterColor.getGreen();
        int liCenterBlue = coCenterColor.getBlue();
        int liCenterAlpha = coCenterColor.getAlpha();

        int liOutRed = coOutColor.getRed();
        int liOutGreen = coOutColor.getGreen();
        int liOutBlue = coOutColor.getBlue();
        int liOutAlpha = coOutColor.getAlpha();

        //initialize delta values for red, green, blue, alpha
        int dr = liOutRed - liCenterRed;
        int dg = liOutGreen - liCenterGreen;
        int db = liOutBlue - liCenterBlue;
        int dalpha = liOutAlpha - liCenterAlpha;

        // Interpolation divides by this span between the two radii.
        float lfDelta = (float) (cdOutRadius - cdInRadius);
        float lfCenterRadius = (float) cdInRadius;
        float lfOutRadius = (float) cdOutRadius;

        // The array holds one int per band. For example, a 64x32 area needs 64*32*4 = 8192 ints.
        final int[] laiData = new int[piWidth * piHeight * 4];
        int liBase = 0;

        // The loops run backwards, but the order does not matter because each pixel's index is
        // computed from i and j alone.
        for (int j = piHeight; j-- > 0;) {
            for (int i = piWidth; i-- > 0;) {
                // index into the array of ints to fill
                liBase = (j * piWidth + i)*4;

                // Distance is measured to the pixel's integer device coordinate, its upper-left
                // corner, not its center.
                float lfDistance = (float) coCenterPoint.distance(piX + i, piY + j);

                //if distance is less than innerradius, extract inner color
                if (lfDistance < lfCenterRadius) {
                    laiData[liBase + 0] = liCenterRed;
                    laiData[liBase + 1] = liCenterGreen;
                    laiData[liBase + 2] = liCenterBlue;
                    laiData[liBase + 3] = liCenterAlpha;
                }
                // distance is > outerradius, extract outer color
                else if (lfDistance > lfOutRadius) {
                    laiData[liBase + 0] = liOutRed;
                    laiData[liBase + 1] = liOutGreen;
                    laiData[liBase + 2] = liOutBlue;
                    laiData[liBase + 3] = liOutAlpha;
                }
                // extract color from interpolated values (between center and ouy
                else {
                    // For example, inner 10, outer 30, distance 15 gives ratio 0.25. Red going
                    // from 200 to 0 then yields 200 + 0.25*(-200) = 150. The int cast truncates.
                    float lfRatio = (lfDistance - lfCenterRadius) / lfDelta;

                    laiData[liBase + 0] = (int) (liCenterRed + lfRatio * dr);
                    laiData[liBase + 1] = (int) (liCenterGreen + lfRatio * dg);
                    laiData[liBase + 2] = (int) (liCenterBlue + lfRatio * db);
                    laiData[liBase + 3] = (int) (liCenterAlpha + lfRatio * dalpha);
                }
            }
        }
        // copy the data to the raster
        loRaster.setPixels(0, 0, piWidth, piHeight, laiData);
        return loRaster;
    }
}
