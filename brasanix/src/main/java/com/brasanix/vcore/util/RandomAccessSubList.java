/*
 * A SubList that carries the RandomAccess marker; its subList builds nested views of the same
 * kind, so the marker is kept.
 */
package com.brasanix.vcore.util;

import java.util.RandomAccess;

class RandomAccessSubList extends SubList implements RandomAccess {

    RandomAccessSubList(AbstractIntList list, int fromIndex, int toIndex) {
        super(list, fromIndex, toIndex);
    }

    public IntList subList(int fromIndex, int toIndex) {
        return new RandomAccessSubList(this, fromIndex, toIndex);
    }
}
