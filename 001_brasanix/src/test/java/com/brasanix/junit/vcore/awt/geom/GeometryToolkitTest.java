package com.brasanix.junit.vcore.awt.geom;

import com.brasanix.vcore.awt.geom.GeometryToolkit;

import java.awt.geom.GeneralPath;

import junit.framework.TestCase;

public class GeometryToolkitTest
        extends TestCase
{
    public void testIsTwisted_nonTwisted()
    {
        GeneralPath loGen = new GeneralPath();

        loGen.moveTo(1,0);
        loGen.lineTo(1,2);
        loGen.lineTo(4,2);
        loGen.lineTo(5,0);
        loGen.closePath();
        // The edges of this quadrilateral meet only at shared corners.
        assertFalse(GeometryToolkit.isTwisted(loGen.getPathIterator(null)));
    }

    public void testIsTwisted_Twisted()
    {
        GeneralPath loGen = new GeneralPath();

        loGen = new GeneralPath();

        loGen.moveTo(1,0);
        // Visiting (4,2) before (1,2) makes edges (1,0)-(4,2) and (1,2)-(5,0) cross.
        loGen.lineTo(4,2);
        loGen.lineTo(1,2);
        loGen.lineTo(5,0);
        loGen.closePath();
        assertTrue(GeometryToolkit.isTwisted(loGen.getPathIterator(null)));

        loGen = new GeneralPath();
        loGen.moveTo(1,0);
        loGen.lineTo(1,2);
        loGen.lineTo(4,2);
        loGen.lineTo(3,4);
        // No edges cross here, but edge (3,4)-(5,0) passes through vertex (4,2), and this must
        // still count as twisted.
        loGen.lineTo(5,0);
        loGen.closePath();
        assertTrue(GeometryToolkit.isTwisted(loGen.getPathIterator(null)));
    }
}
