/*
 * Marks a long sublist as RandomAccess and keeps that marker on nested sublists.
 */
package com.brasanix.vcore.util;

import java.util.RandomAccess;

/* package */class RandomAccessLongSubList extends LongSubList implements RandomAccess {

    RandomAccessLongSubList(AbstractLongList list, int fromIndex, int toIndex) {
        super(list, fromIndex, toIndex);
    }

    /**
     * Nests on this sublist, so indexes are relative to this view.
     */
    public LongList subList(int fromIndex, int toIndex) {
        return new RandomAccessLongSubList(this, fromIndex, toIndex);
    }
}
