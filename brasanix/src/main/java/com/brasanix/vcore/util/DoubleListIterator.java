package com.brasanix.vcore.util;

/**
 * An iterator over a list of doubles.<p>
 *
 * This is the double-type parallel to java.util.ListIterator
 *
 *
 */
public interface DoubleListIterator extends DoubleIterator
{
    /**
     * Insert an element into the underlying collection at the Iterator's
     * current position. (A subsequent call to next would be unaffected, 
     * while a subsequent call to previous would return the added element.)
     * The behavior of an Iterator is unspecified if the underlying collection
     * is modified while the iteration is in progress in any way other than
     * by calling this method.
     *
     * @param d the double to insert into the collection.
     * @exception UnsupportedOperationException if the add method is not supported
     *		  by the underlying collection.
     *
     * @see java.util.ListIterator#add(Object)
     */
    public void add(double d);

    /**
     * Returns true if this list iterator has more elements when traversing
     * the list in the reverse direction.  (In other words, returns true if
     * {@link #previous} would return an element rather than throwing an exception.)
     *
     * @return true if this iterator has more double when traversing the
     *	       list in the reverse direction.
     *
     * @see java.util.ListIterator#hasPrevious()
     */
    boolean hasPrevious();

    /**
     * Returns the index of the element that would be returned by a subsequent
     * call to next, or list size if list iterator is at the end of the list.
     *
     * @return the index of the element that would be returned by a subsequent
     * 	       call to next, or list size if the list iterator is at the end of the
     *		   list.
     *
     * @see java.util.ListIterator#nextIndex()
     */
    int nextIndex();

    /**
     * Returns the previous element in the list.  This method may be called
     * repeatedly to iterate through the list backwards, or intermixed with
     * calls to next to go back and forth. (Note that alternating calls to
     * next and previous will return the same element repeatedly.)
     *
     * @return the previous element in the list.
     *
     * @see java.util.ListIterator#previous()
     */
    public double previous();

    /**
     * Returns the index of the element that would be returned by a subsequent
     * call to previous, or -1 if list iterator is at the beginning of the list.
     *
     * @return the index of the element that would be returned by a subsequent
     * 	       call to previous, or -1 if the list iterator is at the beginning
     *		   of the list.
     *
     * @see java.util.ListIterator#previousIndex()
     */
    int previousIndex();

    /**
     * Replace the last element returned by next or previous with the
     * specified element (optional operation). This call can be made only if
     * neither remove nor add have been called after the last call to next
     * or previous.
     *
     * @param d the element with which to replace the last element returned
     * 	        by next or previous.
     * @exception UnsupportedOperationException if the set operation is not supported
     *		  by this Iterator.
     * @exception IllegalStateException neither next or previous
     *			have been called, or remove/add has been
     *			called after the last call to next/previous.
     *
     * @see java.util.ListIterator#set(Object)
     */
    public void set(double d);
}
