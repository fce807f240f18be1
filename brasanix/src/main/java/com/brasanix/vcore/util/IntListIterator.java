package com.brasanix.vcore.util;

/**
 * <p>
 * An IntListIterator iterates in both directions over an IntList.
 * </p>
 */

public interface IntListIterator extends IntIterator {

    public void add(int i);

    public boolean hasPrevious();

    public int nextIndex();

    public int previous();

    /**
     * Always nextIndex() - 1, so it is -1 at the start of the list.
     */
    public int previousIndex();

    public void set(int i);
}
