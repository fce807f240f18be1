package com.brasanix.vcore.util;

/**
 * <p>
 * An LongIterator iterates over long values.
 * </p>
 */

public interface LongIterator {

    public boolean hasNext();

    public long next();

    /**
     * In LongArrayList, a second call without a new next() throws IllegalStateException.
     */
    public void remove();
}
