/*
 * Runs the same steps on the int, long and double array lists side by side and compares their
 * arrays, so the three list iterators must agree on set, remove and add. The range map tests put
 * overlapping ranges and probe points inside and between them to see which value each point gets.
 */
package com.brasanix.junit.vcore.util;

import static org.junit.Assert.assertArrayEquals;

import com.brasanix.vcore.util.DoubleArrayList;
import com.brasanix.vcore.util.DoubleListIterator;
import com.brasanix.vcore.util.DoubleRangeMap;
import com.brasanix.vcore.util.IntArrayList;
import com.brasanix.vcore.util.IntListIterator;
import com.brasanix.vcore.util.LongArrayList;
import com.brasanix.vcore.util.LongListIterator;

import org.junit.Test;

/**
 * The primitive lists and the range map.
 */
public class CollectionsTest {

    /** set after next and remove after previous act on the element just returned. */
    @Test(timeout = 10000)
    public void testListIteratorsSetAndRemove() {
        final IntArrayList laiList = new IntArrayList();
        final LongArrayList lalList = new LongArrayList();
        final DoubleArrayList ladList = new DoubleArrayList();
        // Fills each list with 10, 20, 30, 40 and 50.
        for (int i = 10; i <= 50; i += 10) {
            laiList.add(i);
            lalList.add(i);
            ladList.add(i);
        }
        final IntListIterator loInts = laiList.listIterator();
        final LongListIterator loLongs = lalList.listIterator();
        final DoubleListIterator loDoubles = ladList.listIterator();
        // Each next is followed by set on the element it just returned, adding 100, so the lists
        // become 110 to 150.
        while (loInts.hasNext()) {
            loInts.set(loInts.next() + 100);
            loLongs.set(loLongs.next() + 100);
            loDoubles.set(loDoubles.next() + 100);
        }
        // Two previous calls from the end step back over 150 and then 140, so the last element
        // returned is 140.
        for (int i = 0; i < 2; i++) {
            loInts.previous();
            loLongs.previous();
            loDoubles.previous();
        }
        // remove drops 140, the element the last previous returned, and not 150; the lists keep
        // 110, 120, 130 and 150.
        loInts.remove();
        loLongs.remove();
        loDoubles.remove();
        assertArrayEquals(new int[] { 110, 120, 130, 150 }, laiList.toArray());
        assertArrayEquals(new long[] { 110, 120, 130, 150 }, lalList.toArray());
        // A delta of 0 demands exact doubles, which holds since whole numbers like 110 are stored
        // exactly.
        assertArrayEquals(new double[] { 110, 120, 130, 150 }, ladList.toArray(), 0d);
    }

    /** add on a fresh list iterator, and twice in a row, inserts at the cursor. */
    @Test(timeout = 10000)
    public void testListIteratorsAdd() {
        final IntArrayList laiList = new IntArrayList();
        final LongArrayList lalList = new LongArrayList();
        final DoubleArrayList ladList = new DoubleArrayList();
        laiList.add(30);
        lalList.add(30);
        ladList.add(30);
        // The fresh iterator's cursor sits before 30.
        final IntListIterator loInts = laiList.listIterator();
        final LongListIterator loLongs = lalList.listIterator();
        final DoubleListIterator loDoubles = ladList.listIterator();
        for (int i = 10; i <= 20; i += 10) {
            // Each add inserts before the cursor and moves past the new element, so 10 and then 20
            // land ahead of 30 in that order.
            loInts.add(i);
            loLongs.add(i);
            loDoubles.add(i);
        }
        assertArrayEquals(new int[] { 10, 20, 30 }, laiList.toArray());
        assertArrayEquals(new long[] { 10, 20, 30 }, lalList.toArray());
        assertArrayEquals(new double[] { 10, 20, 30 }, ladList.toArray(), 0d);
    }

    /** A range after every other one, then a range inside an existing one. */
    @Test(timeout = 10000)
    public void testRangeMap() {
        final DoubleRangeMap loMap = new DoubleRangeMap();
        loMap.put(0, true, 100, true, "X");
        loMap.put(200, true, 300, true, "Z");
        // Y lies inside X, so X is split: 20 and 80 still map to X, and only 50 maps to Y.
        loMap.put(40, true, 60, true, "Y");
        // 150 lies between X and Z and belongs to no range, so get answers null.
        assertArrayEquals(new Object[] { "X", "Y", "X", null, "Z" },
                new Object[] { loMap.get(20), loMap.get(50), loMap.get(80), loMap.get(150), loMap.get(250) });
    }

    /** A range from below every bound to inside an existing range keeps the rest of that range. */
    @Test(timeout = 10000)
    public void testRangeMapOverStartOfRange() {
        final DoubleRangeMap loMap = new DoubleRangeMap();
        loMap.put(10, true, 20, true, "A");
        loMap.put(30, true, 40, true, "B");
        // N starts below every bound and ends inside A, so 5 maps to N while 17 still maps to A;
        // the gap at 25 and B stay as they were.
        loMap.put(0, true, 15, true, "N");
        assertArrayEquals(new Object[] { "N", "A", null, "B" },
                new Object[] { loMap.get(5), loMap.get(17), loMap.get(25), loMap.get(35) });
    }
}
