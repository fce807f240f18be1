package com.brasanix.vcore.util;

/**
 * A list (or sequence) of doubles. Supports the same operations as the
 * java.util.List interface except instead of objects and Double object,
 * it operates primitive scalar doubles.
 *
 *
 */
public interface DoubleList extends DoubleCollection
{
    /**
     * Inserts the specified double at the specified position in this list.
     * Shifts the element currently at that position (if any) and any
     * subsequent elements to the right (adds one to their indices).
     *
     * @param index index at which the specified element is to be inserted.
     * @param d double to be inserted.
     * @exception IndexOutOfBoundsException index is out of range (index &lt; 0 || 
     *                                      index &gt; size()).
     * @see java.util.List#add(int,Object)
     */
    public void add (int index, double d);
	
    /**
     * Inserts all of the elements in the specified Collection into this
     * list at the specified position, in the order that they are returned
     * by the specified Collection's Iterator.
     *
     * @param index position where to insert the values.
     * @param c values to be added to this list.
     * @return true if this list changed as a result of the call.
     * @see java.util.List#addAll(int,java.util.Collection)
     */
    public boolean addAll (int index, DoubleCollection c);

    /**
     * Compares the specified Object with this List for equality, returning
     * true if and only if the specified Object is also a List, both Lists
     * have the same size, and all corresponding pairs of elements in the two
     * Lists are equal.
     *
     * @return true if the doubles are the same and order.
     */
    @Override
    boolean equals(Object o);

    /**
     * Returns the double at the specified position in this list.
     *
     * @param index index of double to return.
     * @return the double at the specified position in this list.
     * @exception IndexOutOfBoundsException index is out of range (index &lt; 0 ||
     *					   index &gt;= size()).
     * @see java.util.List#get(int)
     */
    public double get(int index);

    /**
     * Returns the hash code value for this list.
     * @return the hash code value for this list.
     * @see java.util.List#hashCode()
     */
    @Override
    public int hashCode();

    /**
     * Returns the index of the first element equal to d, or -1 when there is none. For lists,
     * DoubleCollection.contains is defined in terms of this method. Equality of primitive doubles
     * needs care: DoubleArrayList compares with ==, so NaN is never found and 0.0 and -0.0 count
     * as the same value. An implementation should use one equality rule for indexOf, lastIndexOf
     * and contains so the three always agree.
     */
    public int indexOf (double d);

    /**
     * Returns the index of the last element equal to d, or -1 when there is none, using the same
     * equality rule as indexOf. When d occurs exactly once, both methods return the same index,
     * and when it is absent both return -1. DoubleArrayList scans from the end and stops at the
     * first match, so finding a value near the end is cheap.
     */
    public int lastIndexOf(double d);

    /**
     * Returns a  list iterator of the elements in this list (in proper
     * sequence).
     *
     * @return list iterator of the elements in this list in the proper
     *		   order.
     * @see java.util.List#listIterator()
     */
    public DoubleListIterator listIterator();

    /**
     * Returns a list iterator of the elements in this list (in proper
     * sequence), starting at the specified position in this list.
     * The specified index indicates the first element that would be
     * returned by an initial call to the <code>next</code> method.
     * An initial call to the <code>previous</code> method would return the
     * element with the specified index minus one.<p>
     *
     * @param index index of the first element to be returned from the
     * 	        list iterator (by a call to the <code>next</code> method).
     * @return a list iterator of the elements in this list (in proper
     *         sequence), starting at the specified position in this list.
     * @exception IndexOutOfBoundsException index is out of range
     *		  (index &lt; 0 || index &gt; size()).
     * @see java.util.List#listIterator(int)
     */
    public DoubleListIterator listIterator(int index);

    /**
     * Removes the double at the specified position in this list. Shifts any
     * subsequent doubles to the left (subtracts one from their indices).
     * Returns the double that was removed from the list.
     *
     * @param index the index of the double to removed.
     * @return the double previously at the specified position.
     * @exception	IndexOutOfBoundsException	index out of range (index
     *		&lt; 0 || index &gt;= size()).
     * @see java.util.List#remove(int)
     */
    public double removeAt(int index);

    /**
     * Replaces the element at the specified position in this list with the
     * specified double.
     *
     * @param index index of element to replace.
     * @param d element to be stored at the specified position.
     * @return the double previously at the specified position.
     * @exception IndexOutOfBoundsException index out of range
     *		  (index &lt;0 || index &gt;= size()).
     * @see java.util.List#set(int,Object)
     */
    public double set(int index, double d);

    /**
     * Returns a view of the portion of this list between the specified
     * fromIndex, inclusive, and toIndex, exclusive.
     * <p>
     * The returned list is backed by this list, so changes in the
     * returned list are reflected in this list, and vice-versa.
     *
     * @param fromIndex low endpoint (inclusive) of the subList.
     * @param toIndex high endpoint (exclusive) of the subList.
     * @return a view of the specified range within this list.
     * @exception IndexOutOfBoundsException endpoint index value out of range
     *		  (fromIndex &lt; 0 || toIndex &gt; size).
     * @exception IllegalArgumentException endpoint indices out of order
     * 		  (fromIndex &gt; toIndex).
     * @see java.util.List#subList(int,int)
     */
    public DoubleList subList (int fromIndex, int toIndex);
}
