package com.brasanix.vcore.util;

/**
 * An iterator over a collection of doubles.<p>
 *
 * This is the double-type parallel to java.util.Iterator
 *
 *
 */
public interface DoubleIterator
{
    /**
     * Returns true if this iterator has more elements when traversing the list
     * in the forward direction.  (In other words, returns true if
     * {@link #next} would return an element.)
     *
     * @return true if this iterator has more double when traversing the
     *	       list in the forward direction.
     * @see java.util.Iterator#hasNext()
     */
    public boolean hasNext();

    /**
     * Returns the next double in the iteration.
     *
     * @return  the next double in the iteration.
     *
     * @see java.util.Iterator#next()
     */
    public double next();

    /**
     * Removes from the underlying collection the last element returned by the
     * iterator (optional operation).  This method can be called only once per
     * call to <tt>next</tt> or <tt>previous</tt>.  The behavior of an
     * iterator is unspecified if the underlying collection is modified while
     * the iteration is in progress in any way other than by calling this
     * method.
     *
     * @exception	IllegalStateException neither next or previous
     *			have been called, or remove has been called
     *			after the last call to next/previous.
     *
     * @see java.util.Iterator#remove()
     */
    public void remove();
}
