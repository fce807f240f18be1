/*
 * JUnit 3 tests for GeometryToolkit.isTwisted on java.awt.geom path iterators, expecting false for
 * simple outlines (a trapezoid, a rectangle, two disjoint squares) and true for outlines that
 * cross or touch themselves.
 */
package com.brasanix.junit.vcore.awt.geom;

import com.brasanix.vcore.awt.geom.GeometryToolkit;

import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

import junit.framework.TestCase;

public class GeometryToolkitTest
        extends TestCase
{
    public void testIsTwisted_nonTwisted()
    {
        GeneralPath loGen = new GeneralPath();

        // A plain trapezoid whose four edges meet only at their shared corners.
        loGen.moveTo(1,0);
        loGen.lineTo(1,2);
        loGen.lineTo(4,2);
        loGen.lineTo(5,0);
        loGen.closePath();
        assertFalse(GeometryToolkit.isTwisted(loGen.getPathIterator(null)));

        // A rectangle's path draws its last edge back to the start point before closing.
        assertFalse(GeometryToolkit.isTwisted(new Rectangle2D.Double(0,0,4,2).getPathIterator(null)));
        // Two separate rectangles are two subpaths that never cross.
        loGen = new GeneralPath();
        loGen.moveTo(0,0);
        loGen.lineTo(2,0);
        loGen.lineTo(2,2);
        loGen.lineTo(0,2);
        loGen.closePath();
        loGen.moveTo(3,1);
        loGen.lineTo(5,1);
        loGen.lineTo(5,3);
        loGen.lineTo(3,3);
        loGen.closePath();
        assertFalse(GeometryToolkit.isTwisted(loGen.getPathIterator(null)));
    }

    public void testIsTwisted_Twisted()
    {
        GeneralPath loGen = new GeneralPath();

        loGen = new GeneralPath();

        // Same four corners visited in another order, so edge (1,0)-(4,2) crosses edge (1,2)-(5,0)
        // near x = 2.71.
        loGen.moveTo(1,0);
        loGen.lineTo(4,2);
        loGen.lineTo(1,2);
        loGen.lineTo(5,0);
        loGen.closePath();
        assertTrue(GeometryToolkit.isTwisted(loGen.getPathIterator(null)));

        loGen = new GeneralPath();
        // The edge from (3,4) to (5,0) runs through the earlier vertex (4,2), so the outline meets
        // itself there.
        loGen.moveTo(1,0);
        loGen.lineTo(1,2);
        loGen.lineTo(4,2);
        loGen.lineTo(3,4);
        loGen.lineTo(5,0);
        loGen.closePath();
        assertTrue(GeometryToolkit.isTwisted(loGen.getPathIterator(null)));
    }
}
