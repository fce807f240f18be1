/*
 * Extends the long collection with index-based access, bidirectional list iterators and sublist
 * views over ordered positions.
 */
package com.brasanix.vcore.util;

/**
 * <p>
 * An LongList is an ordered LongCollection.
 * </p>
 */

public interface LongList extends LongCollection {

    public void add(int index, long i);

    public boolean addAll(int index, LongCollection c);

    public boolean equals(Object o);

    public long get(int index);

    public int hashCode();

    public int indexOf(long i);

    public int lastIndexOf(long i);

    public LongListIterator listIterator();

    public LongListIterator listIterator(int index);

    /**
     * Kept apart from remove(long) by name, because an int argument would otherwise pick an index
     * overload instead of a value removal.
     */
    public long removeAt(int index);

    public long set(int index, long i);

    public LongList subList(int fromIndex, int toIndex);
}
