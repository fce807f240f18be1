/*
 * Marks a double sublist as RandomAccess and keeps that marker on nested sublists.
 */
package com.brasanix.vcore.util;

import java.util.RandomAccess;

class RandomAccessDoubleSubList extends DoubleSubList implements RandomAccess {

    RandomAccessDoubleSubList(AbstractDoubleList list, int fromIndex, int toIndex) {
        super(list, fromIndex, toIndex);
    }

    /**
     * Nests on this sublist, so indexes are relative to this view.
     */
    public DoubleList subList(int fromIndex, int toIndex) {
        return new RandomAccessDoubleSubList(this, fromIndex, toIndex);
    }
}
