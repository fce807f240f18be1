package com.brasanix.vcore.util;

/**
 * <p>
 * An IntList is an ordered IntCollection.
 * </p>
 */

public interface IntList extends IntCollection {

    public void add(int index, int i);

    public boolean addAll(int index, IntCollection c);

    public boolean equals(Object o);

    public int get(int index);

    public int hashCode();

    public int indexOf(int i);

    public int lastIndexOf(int i);

    public IntListIterator listIterator();

    public IntListIterator listIterator(int index);

    /**
     * Removes by position. remove(int) removes by value, so an index passed there would be taken
     * as a value.
     */
    public int removeAt(int index);

    public int set(int index, int i);

    public IntList subList(int fromIndex, int toIndex);
}
