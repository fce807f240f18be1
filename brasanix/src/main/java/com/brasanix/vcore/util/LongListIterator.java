package com.brasanix.vcore.util;

/**
 * <p>
 * An LongListIterator iterates in both directions over a LongList.
 * </p>
 */

public interface LongListIterator extends LongIterator {

    public void add(long i);

    public boolean hasPrevious();

    public int nextIndex();

    public long previous();

    /**
     * Always nextIndex() - 1, so it is -1 at the start of the list.
     */
    public int previousIndex();

    public void set(long i);
}
