package com.brasanix.vcore.util;

/**
 * Root interface for a collection of doubles.
 *
 *
 */
public interface DoubleCollection
{
    /**
     * Add an element to the collection.  For Lists, this
     * method is equivalent to {@link DoubleList#add(double)} .
     *
     * @param d element to be appended to this list.
     * @return Always true.
     * @see java.util.Collection#add(Object)
     */
    public boolean add(double d);

    /**
     * Append all the elements of the specified collection to this
     * collection.  For Lists, this method is equivalent to the
     * {@link DoubleList#addAll(DoubleCollection)} implementation.
     *
     * @param c collection whose elements are to be added to the collection.
     * @see java.util.Collection#addAll(java.util.Collection)
     */
    public boolean addAll(DoubleCollection c);

    /**
     * Remove all the elements from this collection.
     *
     * @see java.util.Collection#clear()
     */
    public void clear();

    /**
     * Tests whether this collection contains the specified double.
     * For Lists, this method is equivalent to the
     * {@link DoubleList#indexOf(double)} operation.
     *
     * @param d A double to check for inclusion in this collection.
     * @return true if the doubles is in the collection, false otherwise.
     * @see java.util.Collection#contains(Object)
     */
    public boolean contains(double d);

    /**
     * Tests whether this collection contains all of the specified collection.
     *
     * @param c collection to be checked for containment in this collection.
     * @return true if this collection contains all of the elements of
     *		   <tt>c</tt>.
     * @see java.util.Collection#containsAll(java.util.Collection)
     */
    public boolean containsAll(DoubleCollection c);

    /**
     * Tests if this collection contains any elements.  This method is
     * equivalent to {@link DoubleList#size()} <tt>== 0</tt>.
     *
     * @return true if this collection has zero elements; false otherwise.
     * @see java.util.Collection#isEmpty()
     */
    public boolean isEmpty();

    /**
     * Returns an iterator over this list collection.
     *
     * @return an <tt>DoubleIterator</tt> over the collection.
     * @see java.util.Collection#iterator()
     */
    public DoubleIterator iterator();

    /**
     * Removes the first occurrence of the specified double from this collection,
     * if it is present.  This method is similar to the
     * {@link DoubleList#removeAt(int)} operation.
     *
     * @param d the double to be removed from this collection, if present.
     * @return true if the collection contained the specified double.
     * @see java.util.Collection#remove(Object)
     */
    public boolean remove (double d);

    /**
     * Removes all this collection's elements that are also contained in the
     * specified collection.  This is a particularly expensive operation in
     * general.
     *
     * @param c elements to be removed from this collection.
     * @return <tt>true</tt> if this collection changed as a result of the
     *	       call.
     * @see java.util.Collection#removeAll(java.util.Collection)
     */
    public boolean removeAll(DoubleCollection c);

    /**
     * Retains only the elements in this collection that are contained in the
     * specified collection.  In other words, removes from this collection all
     * of its elements that are not contained in the specified collection.
     * @param c elements to be retained in this collection.
     * @return <tt>true</tt> if this collection changed as a result of the call.
     * @see java.util.Collection#retainAll(java.util.Collection)
     */
    public boolean retainAll(DoubleCollection c);

    /**
     * Returns the number of elements in this collection.
     *
     * @return the number of elements in this collection.
     * @see java.util.Collection#size()
     */
    public int size();

    /**
     * Returns an array containing all of the elements in this collection.
     *
     * @return an array containing all of the elements in this collection; the
     *	       array is <code>double[]</code>, regardless of the input's type.
     * @see java.util.Collection#toArray()
     */
    public double[] toArray();

    /**
     * Returns an array containing all of the elements in this collection.
     *
     * @param a the array into which the elements of this collection are to be
     *		stored, if it is big enough; Otherwise, a new array is
     *		allocated for this purpose.
     * @return an array containing the elements of the collection.
     * @see java.util.Collection#toArray(java.lang.Object[])
     */
    public double[] toArray (double[] a);
}
