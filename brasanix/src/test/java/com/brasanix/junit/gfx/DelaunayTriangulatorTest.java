/*
 * Runs DelaunayTriangulator.triangulate on five points given as flat x, y, z triples and compares
 * the triangles with the expected ones as sets of "x,y" strings, so neither triangle order nor
 * vertex order inside a triangle matters. The count is checked separately from the sets.
 */
package com.brasanix.junit.gfx;

import static org.junit.Assert.assertEquals;

import com.brasanix.gfx.DelaunayTriangulator;
import com.brasanix.gfx.Edge;
import com.brasanix.gfx.Triangle;

import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;

/**
 * A square with its centre gives the four triangles that join the centre to each side.
 */
public class DelaunayTriangulatorTest {

    @Test(timeout = 10000)
    public void testSquareWithCentre() {
        final double[] ladPoints = { 0, 0, 0, 10, 0, 0, 0, 10, 0, 10, 10, 0, 5, 5, 0 };
        final Triangle[] laoTriangles = DelaunayTriangulator.triangulate(ladPoints);

        // The points are sorted in place, so the vertices are read back as coordinates.
        final Set<Set<String>> loFound = new HashSet<Set<String>>();
        for (final Triangle loTriangle : laoTriangles) {
            final Set<String> loVertices = new TreeSet<String>();
            for (final Edge loEdge : new Edge[] { loTriangle.coEdge1, loTriangle.coEdge2, loTriangle.coEdge3 }) {
                // An edge index i reads x at 3 * i and y at 3 * i + 1, for example index 2 gives
                // ladPoints[6] and ladPoints[7]. Over three edges each vertex is added twice, and
                // the TreeSet keeps one copy, which leaves three strings.
                loVertices.add(ladPoints[3 * loEdge.ciIndex1] + "," + ladPoints[3 * loEdge.ciIndex1 + 1]);
                loVertices.add(ladPoints[3 * loEdge.ciIndex2] + "," + ladPoints[3 * loEdge.ciIndex2 + 1]);
            }
            loFound.add(loVertices);
        }
        final Set<Set<String>> loExpected = new HashSet<Set<String>>();
        loExpected.add(new TreeSet<String>(Set.of("0.0,0.0", "10.0,0.0", "5.0,5.0")));
        loExpected.add(new TreeSet<String>(Set.of("10.0,0.0", "10.0,10.0", "5.0,5.0")));
        loExpected.add(new TreeSet<String>(Set.of("10.0,10.0", "0.0,10.0", "5.0,5.0")));
        loExpected.add(new TreeSet<String>(Set.of("0.0,10.0", "0.0,0.0", "5.0,5.0")));

        // Needed because loFound is a HashSet: two identical triangles would collapse into one
        // entry and pass the set comparison.
        assertEquals(4, laoTriangles.length);
        assertEquals(loExpected, loFound);
    }
}
