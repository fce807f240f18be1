/*
 * Represents a mesh triangle through three shared Edge objects whose endpoint indices point into
 * an IPointSet of coordinates. The constructor and set() link the triangle into each edge and
 * reset two lazy caches: the circumcircle and a quadtree code built from the vertex codes. The
 * third vertex is taken as the endpoint of edge 2 not found on edge 1, so the vertices come out
 * right only when edges 1 and 2 share one. invalidate() unlinks the triangle from its edges.
 */
package com.brasanix.gfx;

public class Triangle
{
    /**
     * Tolerance below which two y coordinates count as equal, making the side between them
     * horizontal.
     */
    private static final double EPSILON = 0.000001;
    public Edge coEdge1;
    public Edge coEdge2;
    public Edge coEdge3;
    final IPointSet coCoordinates;
    /**
     * NaN marks the circumcircle as not yet computed; set() writes NaN to force a recompute.
     */
    double cdCCircleCenterX;
    double cdCCircleCenterY;
    double cdCCircleRadius;
    /**
     * Cached code where -1 means not computed; -1 is also a possible result, so such triangles
     * recompute on every call.
     */
    int ciQuadtree;
    boolean cbValid;
    int ciID;

    public Triangle(
        final int piID,
        final IPointSet poCoordinates,
        final Edge poEdge1,
        final Edge poEdge2,
        final Edge poEdge3
    ) {
        coCoordinates = poCoordinates;
        cbValid = true;
        ciID = piID;
        set(poEdge1, poEdge2, poEdge3);
    }

    public void set(final Edge poEdge1, final Edge poEdge2, final Edge poEdge3)
    {
        coEdge1 = poEdge1;
        poEdge1.attachTriangle(this);
        coEdge2 = poEdge2;
        poEdge2.attachTriangle(this);
        coEdge3 = poEdge3;
        poEdge3.attachTriangle(this);
        cdCCircleCenterX = Double.NaN;
        ciQuadtree = -1;
    }

    public final int getID()
    {
        return ciID;
    }

    public final void setID(int piID)
    {
        ciID = piID;
    }

    public Edge getEdge1()
    {
        return coEdge1;
    }

    public Edge getEdge2()
    {
        return coEdge2;
    }

    public Edge getEdge3()
    {
        return coEdge3;
    }

    public void clearEdge(final Edge poEdge)
    {
        // Matches by reference; when neither of the first two slots holds the edge, the third slot
        // is cleared without a check.
        if (coEdge1 == poEdge) {
            coEdge1 = null;
        } else if (coEdge2 == poEdge) {
            coEdge2 = null;
        } else {
            coEdge3 = null;
        }
    }

    /**
     * Computes (once, then caches) a quadtree code for this triangle
     * from the quadtree codes of its three vertices. The low-order
     * bits (up to 8) shared by the three codes are counted; the
     * result is the bit of the first vertex code at the highest
     * shared position, or -1 when no bit is shared or all 8 are.
     */
    public int getQuadtree()
    {
        // Example: vertex codes 5 (101), 1 (001) and 3 (011) agree on bit 0, so liMask becomes 2;
        // bit 1 differs, so the result is 5 & 1 = 1. If bit 0 already differs, liMask stays 1 and
        // the result is -1.
        if (ciQuadtree == -1) {
            int liIndex = coEdge1.ciQuadtree1;
            int liC1 = liIndex;
            int liC2 = coEdge1.ciQuadtree2;
            int liC3 = ((coEdge2.ciIndex1 != coEdge1.ciIndex1) && (coEdge2.ciIndex1 != coEdge1.ciIndex2)) ? coEdge2.ciQuadtree1 : coEdge2.ciQuadtree2;
            int liMask = 1;

            ciQuadtree = -1;
            for (int i=0; i<8; i++) {
                int liCig1 = liC1 & 1;
                if ((liCig1 == (liC2 & 1)) &&
                    (liCig1 == (liC3 & 1))) {
                    liMask *= 2;
                    liC1 >>= 1;
                    liC2 >>= 1;
                    liC3 >>= 1;
                } else {
                    // liMask / 2 is the value of the highest shared bit, so the result is either 0
                    // or that power of two.
                    if (liMask != 1) {
                        ciQuadtree = liIndex & (liMask / 2);
                    }
                    break;
                }
            }
        }
        return ciQuadtree;
    }

    public boolean isInsideCircumCircle(double pdX,
                                        double pdY)
    {
        if (!cbValid) {
            return false;
        }

        if (Double.isNaN(cdCCircleCenterX)) {
            computeCCircle();
        }
        double ldDx = pdX - cdCCircleCenterX;
        double ldDy = pdY - cdCCircleCenterY;

        // Comparing squared distances avoids a square root, and a point on the circle counts as
        // inside. With radius Double.MAX_VALUE the square overflows to infinity, so every finite
        // point is inside.
        return ((ldDx*ldDx+ldDy*ldDy) <= (cdCCircleRadius*cdCCircleRadius));
    }

    /**
     * Finds the centre where the perpendicular bisectors of sides 1-2 and 2-3 cross, each bisector
     * given by a slope (negative reciprocal of the side's slope) through the side's midpoint.
     */
    void computeCCircle()
    {
        int liIndex1 = coEdge1.ciIndex1;
        int liIndex2 = coEdge1.ciIndex2;
        int liIndex3 = ((coEdge2.ciIndex1 != coEdge1.ciIndex1) && (coEdge2.ciIndex1 != coEdge1.ciIndex2)) ?
            coEdge2.ciIndex1 :
            coEdge2.ciIndex2;
        double lS1;
        double lS2;
        double lMx1;
        double lMx2;
        double lMy1;
        double lMy2;

        // A horizontal side 1-2 has a vertical bisector, so the centre x is that side's midpoint
        // and y comes from the 2-3 bisector.
        if (Math.abs(coCoordinates.getY(liIndex1)-coCoordinates.getY(liIndex2)) < EPSILON) {
            // All three y values equal means the points are collinear, so the circle is made
            // unbounded around vertex 2.
            if (Math.abs(coCoordinates.getY(liIndex2)-coCoordinates.getY(liIndex3)) < EPSILON) {
                cdCCircleCenterX = coCoordinates.getX(liIndex2);
                cdCCircleCenterY = coCoordinates.getY(liIndex2);
                cdCCircleRadius = Double.MAX_VALUE;
                return;
            }
            lS2 = -(coCoordinates.getX(liIndex3) - coCoordinates.getX(liIndex2)) /
                (coCoordinates.getY(liIndex3) - coCoordinates.getY(liIndex2));

            lMx2 = (coCoordinates.getX(liIndex2) + coCoordinates.getX(liIndex3)) / 2;
            lMy2 = (coCoordinates.getY(liIndex2) + coCoordinates.getY(liIndex3)) / 2;
            cdCCircleCenterX = (coCoordinates.getX(liIndex2) + coCoordinates.getX(liIndex1)) / 2;
            cdCCircleCenterY = (lS2 * (cdCCircleCenterX - lMx2)) + lMy2;
        } else
            if (Math.abs(coCoordinates.getY(liIndex2)-coCoordinates.getY(liIndex3)) < EPSILON) {
            lS1 = -(coCoordinates.getX(liIndex2) - coCoordinates.getX(liIndex1)) /
                (coCoordinates.getY(liIndex2) - coCoordinates.getY(liIndex1));

            lMx1 = (coCoordinates.getX(liIndex1) + coCoordinates.getX(liIndex2)) / 2;
            lMy1 = (coCoordinates.getY(liIndex1) + coCoordinates.getY(liIndex2)) / 2;
            cdCCircleCenterX = (coCoordinates.getX(liIndex3) + coCoordinates.getX(liIndex2)) / 2;
            cdCCircleCenterY = (lS1 * (cdCCircleCenterX - lMx1)) + lMy1;

        } else {
            lS1 = -(coCoordinates.getX(liIndex2) - coCoordinates.getX(liIndex1)) /
                (coCoordinates.getY(liIndex2) - coCoordinates.getY(liIndex1));
            lS2 = -(coCoordinates.getX(liIndex3) - coCoordinates.getX(liIndex2)) /
                (coCoordinates.getY(liIndex3) - coCoordinates.getY(liIndex2));

            lMx1 = (coCoordinates.getX(liIndex1) + coCoordinates.getX(liIndex2)) / 2;
            lMx2 = (coCoordinates.getX(liIndex2) + coCoordinates.getX(liIndex3)) / 2;
            lMy1 = (coCoordinates.getY(liIndex1) + coCoordinates.getY(liIndex2)) / 2;
            lMy2 = (coCoordinates.getY(liIndex2) + coCoordinates.getY(liIndex3)) / 2;

            // Solves s1(x-mx1)+my1 = s2(x-mx2)+my2 for x. Example: vertices (0,0), (1,1), (2,0)
            // give s1 = -1, s2 = 1 and midpoints (0.5,0.5), (1.5,0.5), so x =
            // (-0.5-1.5+0.5-0.5)/(-2) = 1 and y = 0.
            cdCCircleCenterX = (lS1 * lMx1 - lS2 * lMx2 + lMy2 - lMy1) / (lS1 - lS2);
            cdCCircleCenterY = (lS1 * (cdCCircleCenterX - lMx1)) + lMy1;
        }
        // lMx2 and lMy2 are reused as vertex 2's offset from the centre; the example gives radius
        // 1.
        lMx2 = coCoordinates.getX(liIndex2) - cdCCircleCenterX;
        lMy2 = coCoordinates.getY(liIndex2) - cdCCircleCenterY;
        cdCCircleRadius = Math.sqrt(lMx2*lMx2+lMy2*lMy2);
    }

    public void invalidate()
    {
        // Edges already nulled by clearEdge are skipped when unlinking.
        cbValid = false;
        if (coEdge1 != null) {
            coEdge1.detachTriangle(this);
        }
        if (coEdge2 != null) {
            coEdge2.detachTriangle(this);
        }
        if (coEdge3 != null) {
            coEdge3.detachTriangle(this);
        }
    }

    public boolean isValid()
    {
        return cbValid;
    }

    @Override
    public String toString()
    {
        return ((cbValid) ? "[" :"(invalid) [")+
            coEdge1+", "+
            coEdge2+", "+
            coEdge3+"]";
    }
}
