package com.brasanix.vcore.util;

/**
 * <p>
 * An IntIterator iterates over int values.
 * </p>
 */

public interface IntIterator {

    public boolean hasNext();

    public int next();

    /**
     * In IntArrayList, a second call without a new next() throws IllegalStateException.
     */
    public void remove();
}
