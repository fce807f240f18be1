package com.brasanix.vcore.util;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ConcurrentModificationException;
import java.util.NoSuchElementException;
import java.util.RandomAccess;

/**
 * This class is designed to support a very memory-efficient list of doubles.
 *
 *
 */
public class DoubleArrayList extends AbstractDoubleList implements DoubleList,
		RandomAccess, Cloneable, Serializable
{
    /**
     * Doubles processed by this list.
     */
    double[] cadData;

    /**
     * Current size of this list (may be different from cadData.length,
     * due to new elements needing to be added).
     */
    int ciSize;

    /**
     * Constructs an empty list with an initial capacity of ten.
     */
    public DoubleArrayList()
    {
        this(10);
    }

    /**
     * Constructs an empty list with the specified initial capacity.
     *
     * @param    piInitialCapacity   the initial capacity of the list.
     * @exception IllegalArgumentException if the specified initial capacity
     *		   is negative
     */
    public DoubleArrayList(int piInitialCapacity) throws IllegalArgumentException
    {
        super();
        if (piInitialCapacity < 0)
            throw new IllegalArgumentException("Illegal Capacity: " +
                                               piInitialCapacity);
        this.cadData = new double[piInitialCapacity];
    }

    /**
     * Constructs a list containing the elements of the specified
     * collection, in the order they are returned by the collection's
     * iterator.  The <tt>DoubleArrayList</tt> instance has an initial
     * capacity of the size of the specified collection plus ten.
     *
     * @param poSource the collection whose elements are to be placed into this list.
     * @throws    NullPointerException if the specified collection is null.
     */
    public DoubleArrayList (DoubleCollection poSource)
    {
        super();
        ciSize = poSource.size ();

        // Allow some room for growth
        cadData = new double[
                          java.lang.Math.max (ciSize + 10, ciSize)];
        // The capacity is the size plus ten; max() falls back to exactly the size if the addition
        // overflows. toArray fills this array in place because it is already large enough.
        poSource.toArray (cadData);
    }

    /**
     * Trims the capacity of this <tt>DoubleArrayList</tt> instance to be the
     * list's current size.  An application can use this operation to minimize
     * the storage of a <tt>DoubleArrayList</tt> instance.
     */
    public void trimToSize ()
    {
        // Counts as a structural change even though the contents stay the same, so open iterators
        // fail fast.
        ciModCount++;
        double[] ladOldData = cadData;
        cadData = new double[ciSize];
        System.arraycopy(ladOldData, 0, cadData, 0, ciSize);
    }

    /**
     * Increases the capacity of this <tt>DoubleArrayList</tt> instance, if
     * necessary, to ensure  that it can hold at least the number of elements
     * specified by the minimum capacity argument.
     *
     * @param   piMinCapacity   the desired minimum capacity.
     */
    public void ensureCapacity (int piMinCapacity)
    {
        // Incremented even when no growth happens. Every add goes through here, which is how
        // iterators notice insertions.
        ciModCount++;
        int liOldCapacity = cadData.length;

        if (piMinCapacity > liOldCapacity)
        {
            double[] ladOldData = cadData;

            // Limit increase to avoid memory defrag
            int liNewCapacity = piMinCapacity + 
                java.lang.Math.min ((piMinCapacity * 3)/2, 50000);

            // The new capacity is the request plus one and a half times it, with the extra capped
            // at 50000. A request of 11 gives 11 + 16 = 27, and a request of 100000 gives 150000.
            cadData = new double[liNewCapacity];
            // Only the live elements are copied. Slots past ciSize stay zero.
            System.arraycopy (ladOldData, 0, cadData, 0, ciSize);
        }
    }

    /**
     * Returns the element at the specified position in this list.
     *
     * @param  index index of element to return.
     * @return the element at the specified position in this list.
     * @throws    IndexOutOfBoundsException if the given index is out of range.
     *		  <tt>(index &lt; 0 || index &gt;= size())</tt>.
     */
    @Override
	public double get (int index) throws IndexOutOfBoundsException
    {
        // The bounds test uses the size, not the array length, so stale slots past the end cannot
        // be read.
        RangeCheck (index);

        return cadData[index];
    }

    /**
     * Returns the value of the last entry, or NaN if the list is
     * empty.  (Specialization).
     */
	public double getLast ()
    {
        // NaN signals an empty list, so a stored NaN in the last slot looks the same. Check
        // isEmpty() when the difference matters.
        if (ciSize == 0)
            return Double.NaN;

        return cadData[ciSize-1];
    }

    /**
     * {@inheritDoc}
     */
    @Override
	public int size()
    {
        return ciSize;
    }


    /**
     * Removes the element at the specified position in this list.
     * Shifts any subsequent elements to the left (subtracts one from their
     * indices).
     *
     * @param index the index of the element to removed.
     * @return	the element that was removed from the list.
     *
     * @exception IndexOutOfBoundsException if the given index is out of range.
     *		  <tt>(index &lt;0 || index &gt;= size())</tt>.
     */
    @Override
	public double removeAt (int index) throws IndexOutOfBoundsException
    {
        RangeCheck (index);

        ciModCount++;
        double ldOldValue = cadData[index];

        // Example: with size 5, removing index 1 moves the 3 elements at 2..4 down one slot. The
        // old last slot keeps a stale copy past ciSize.
        int liNumMoved = ciSize - index - 1;
        if (liNumMoved > 0)
        {
            System.arraycopy(cadData, index+1, cadData, index, liNumMoved);
        }
        ciSize--;

        return ldOldValue;
    }

    /**
     * {@inheritDoc}
     */
    @Override
	public boolean isEmpty()
    {
        return (ciSize == 0);
    }

    /**
     * {@inheritDoc}
     */
    @Override
	public boolean contains (double d)
    {
        return indexOf (d) >= 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
	public int indexOf (double d)
    {
        // Compares with ==, so NaN is never found and 0.0 matches -0.0.
        for (int j = 0; j < ciSize; j++)
            if (d == cadData[j])
                return j;
        return -1;
    }

    /**
     * {@inheritDoc}
     */
    @Override
	public int lastIndexOf (double d)
    {
        // Scans backward, so the first hit is the last occurrence.
        int j = ciSize;
        while (j-- > 0)
            if (d == cadData[j])
                return j;
        return -1;
    }

    /**
     * Returns a shallow copy of this <tt>DoubleArrayList</tt> instance.  (The
     * doubles themselves are not copied.)
     *
     * @return	a clone of this <tt>DoubleArrayList</tt> instance.
     */
    @Override
	public Object clone()
    {
        try
        {
            // super.clone() shares the array reference, so the clone gets a private copy trimmed
            // to the size. The clone's modification count starts at zero.
            DoubleArrayList v = (DoubleArrayList) super.clone();
            v.cadData = new double[ciSize];

            System.arraycopy (cadData, 0, v.cadData, 0, ciSize);
            v.ciModCount = 0;

            return v;
        }
        catch (CloneNotSupportedException e)
        {
            // this shouldn't happen, since we are Cloneable
            throw new InternalError();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
	public double[] toArray()
    {
        // When the array is exactly full, the backing array itself is returned rather than a copy.
        // Writes to the result then change this list.
        if (ciSize == cadData.length)
            return cadData;

        double[] ladResult = new double[ciSize];
        System.arraycopy (cadData, 0, ladResult, 0, ciSize);
        return ladResult;
    }

    /**
     * {@inheritDoc}
     */
    @Override
	public double[] toArray (double padDest[])
    {
        // A destination longer than the size keeps its trailing values, and nothing marks where
        // the list ends.
        if (padDest.length < ciSize)
        {
            // Create a new array, of the same type
            padDest = new double[ciSize];
        }

        // Copy into destination array
        System.arraycopy (cadData, 0, padDest, 0, ciSize);
        return padDest;
    }

    /**
     * Replaces the element at the specified position in this list with
     * the specified element.
     *
     * @param   d element to be stored at the specified position.
     * @return  the double payload previously at the specified position.
     *
     * @exception IndexOutOfBoundsException if the given index is out of range.
     *		  <tt>(index &lt; 0 || index &gt;= size())</tt>.
     */
    @Override
	public double set (int index, double d) throws IndexOutOfBoundsException
    {
        RangeCheck (index);
        // Replacing a value is not structural, so ciModCount is left unchanged.
        double ldOldValue = cadData[index];
        cadData[index] = d;
        return ldOldValue;
    }

    /**
     * Inserts the specified double at the specified position in this list.
     * Shifts the double currently at that position (if any) and any subsequent
     * doubles to the right (adds one to their indices).
     *
     * @param index index at which the specified element is to be inserted.
     * @param d	    double to be inserted.
     *
     * @exception	IndexOutOfBoundsException index is out of range
     *			(index &lt; 0 || index &gt; size()).
     */
    @Override
	public void add(int index, double d) throws IndexOutOfBoundsException
    {

        // index == ciSize is allowed and appends the value.
        if (index > ciSize || index < 0)
            throw new IndexOutOfBoundsException(
                "Index: "+index+", Size: "+ciSize);

        ensureCapacity (ciSize+1);  // Increments ciModCount!!
        // System.arraycopy handles the overlapping ranges as if it copied through a temporary
        // array.
        System.arraycopy (cadData, index,
                          cadData, index + 1,
                          ciSize - index);
        cadData[index] = d;
        ciSize++;
    }

    /**
     * Appends the specified double at the end of this list.
     *
     * @param d double to be appended to this list.
     * @return Always true.
     */
    @Override
	public boolean add(double d)
    {
        ensureCapacity (ciSize + 1);  // Increments ciModCount!!
        cadData[ciSize++] = d;
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
	public void clear()
    {
        // Only the size is reset. The array keeps its capacity and old values.
        ciModCount++;
        ciSize = 0;
    }

    /**
     * Inserts all of the elements in the specified collection into this
     * list, starting at the specific position.  Shifts the element
     * currently at that position (if any) and any subsequent elements to
     * the right (increases their indices).  The doubles is inserted at
     * the specified position in the list, and in the order that they are
     * returned by  the specified collection's iterator.
     *
     * @param index index at which to insert first element
     *              from the specified collection.
     * @param c doubles to be inserted into this list.
     * @return <tt>true</tt> if this list changed as a result of the call.
     *
     * @exception IndexOutOfBoundsException index out of range.
     */
    @Override
	public boolean addAll (int index, DoubleCollection c)
    throws IndexOutOfBoundsException
    {
        if (index > ciSize || index < 0)
            throw new IndexOutOfBoundsException(
                "Index: " + index + ", Size: " + ciSize);

        // The source is copied out before growing. If the source is this list, the shift cannot
        // overwrite that copy: toArray returns the live array only when it is full, and then
        // ensureCapacity always installs a new one.
        double[] ladData = c.toArray();
        int liNumNew = ladData.length;
        if (liNumNew == 0)
            return false;
        ensureCapacity (ciSize + liNumNew);  // Increments ciModCount

        // Example: with size 4, index 1 and 2 new values, elements 1..3 move to 3..5, the new
        // values fill slots 1..2, and the size becomes 6.
        int liNumMoved = ciSize - index;
        if (liNumMoved > 0)
        {
            System.arraycopy (cadData, index, cadData, index+liNumNew, liNumMoved);
        }

        System.arraycopy (ladData, 0, cadData, index, liNumNew);
        ciSize += liNumNew;

        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
	public boolean addAll (DoubleCollection c)
    {
        double[] ladData = c.toArray();
        int liNumNew = ladData.length;
        if (liNumNew == 0)
            return false;

        ensureCapacity (ciSize + liNumNew);  // Increments ciModCount

        System.arraycopy (ladData, 0, cadData, ciSize, liNumNew);
        ciSize += liNumNew;

        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
	protected void removeRange(int fromIndex, int toIndex)
    {
        // Bounds are not checked here, so callers must pass 0 <= fromIndex <= toIndex <= size.
        // Example: with size 10 and range 2..5, the 5 elements from index 5 on move down to index
        // 2, and the size becomes 7.
        ciModCount++;
        int liNumMoved = ciSize - toIndex;
        if (liNumMoved > 0)
        {
            System.arraycopy (cadData, toIndex, cadData, fromIndex,
                              liNumMoved);
        }
        ciSize -= toIndex - fromIndex;
    }

    /**
     * Check if the given index is in range.  If not, throw an appropriate
     *  runtime exception.
     */
    private void RangeCheck (int index) throws IndexOutOfBoundsException
    {
        if (index >= ciSize)
            throw new IndexOutOfBoundsException(
                              "Index: "+index+", Size: "+ciSize);
    }

    /**
     * Save the state of the <tt>DoubleArrayList</tt> instance to a stream (that
     * is, serialize it).
     *
     * @serialData The default serializable fields are emitted, followed by
     *		   the length of the array backing the <tt>DoubleArrayList</tt>
     *		   instance (int), followed by the elements of the list
     *             (each a double) in reverse order.
     */
    private void writeObject(ObjectOutputStream s) throws IOException
    {
        // Write out element count, and any hidden stuff
        s.defaultWriteObject();

        // Write out array length
        s.writeInt (cadData.length);

        // Write out all elements, last one first.
        for (int i = ciSize; i-- > 0;)
            s.writeDouble (cadData[i]);

    }

    /**
     * Reconstitute the <tt>DoubleArrayList</tt> instance from a stream (that is,
     * deserialize it).
     */
    private void readObject (ObjectInputStream s)
    throws IOException, ClassNotFoundException
    {
        // Read in element count, and any hidden stuff
        s.defaultReadObject();

        // defaultReadObject has already restored ciSize, and the element loop below relies on it.
        // The array takes the stored capacity, not the size.
        int liStoredSize = s.readInt();

        // Actual array is sized after the stored array length (may be larger)
        cadData = new double[liStoredSize];

        // Read in all elements in the order they were written (last one first).
        for (int i = ciSize; i-- > 0;)
            cadData[i] = s.readDouble ();
    }

    @Override
    public int hashCode()
    {
        long llHashCode = 0;

        for (int i = ciSize; i-- > 0;)
        {
            // The terms are combined with XOR, so the result does not depend on element order.
            // Negative zero is taken as positive zero, as equals compares values.
            llHashCode ^= java.lang.Double.doubleToLongBits (cadData[i] + 0.0) * 31;
        }

        // Folds the high 32 bits into the low 32.
        return (int) llHashCode ^ (int) (llHashCode >> 32);
    }

    @Override
    public boolean remove (double d)
    {
        // Removes the first occurrence, using the same == match as indexOf.
        int liIndex = indexOf (d);
        if (liIndex != -1)
        {
            ciModCount++;
            int liNumLength = ciSize - liIndex - 1;
            if (liNumLength > 0)
            {
                System.arraycopy (cadData, liIndex+1,
                                  cadData, liIndex, liNumLength);
            }
            ciSize--;
            return true;
        }
        return false;
    }

    @Override
    public String toString()
    {
        StringBuffer lSBuffer = new StringBuffer ();

        lSBuffer.append ('[');
        if (ciSize > 0)
        {
            lSBuffer.append (cadData[0]);
            for (int i=1; i < ciSize; i++)
            {
                lSBuffer.append(", ").append(cadData[i]);
            }
        }
        lSBuffer.append (']');

        return lSBuffer.toString();
    }

    /**
     * {@inheritDoc}
     */
    @Override
	public DoubleIterator iterator()
    {
        // Use the specialized iterator.
        return new DoubleArrayIterator ();
    }

    /**
     * {@inheritDoc}
     */
    @Override
	public DoubleListIterator listIterator()
    {
        return listIterator(0);
    }

    /**
     * {@inheritDoc}
     */
    @Override
	public DoubleListIterator listIterator(int index)
    {
        // index == size() is allowed and places the cursor after the last element.
        if (index < 0 || index > size())
            throw new IndexOutOfBoundsException ("Index: "+index);

        // Get a specialized list iterator.
        return new DoubleArrayListIterator(index);
    }

    /**
     * Private class implementing an iterator over this list.  This
     * implementation uses the extra knowledge gained through the
     * AbstractDoubleList class in order to improve certain operations.
     */
    private class DoubleArrayIterator implements DoubleIterator
    {
        /**
         * Flag to indicate whether it is legal to remove an element yet.
         * Set in next() and previous(), required by remove(), and
         * cleared by the iterator's own modification operations.
         */
        protected boolean cbIsValid;

        /**
         * Cursor position in the list.  This points to the entry which
         * will be returned by next().
         */
        protected int ciCursor;

        /**
         * Index of the element last returned by next() or previous().
         */
        protected int ciLastRet;

        /**
         * The ciModCount value of the list that the iterator expects.
         * Each potentially-modifying method checks that
         * ciModCount == ciExpectedModCount, and resynchronizes it
         * after its own modification.
         */
        protected int ciExpectedModCount;

        /**
         * Construct a new <code>Iterator</code>
         */
        DoubleArrayIterator ()
        {
            cbIsValid = false;
            ciCursor = 0;

            ciExpectedModCount = ciModCount;
        }

        /**
         * Returns true if the List has more elements.  (In other words,
         * returns true if next would return an element rather than
         * throwing an exception.)
         *
         * @return <tt>true</tt> if the list has more elements.
         */
        @Override
		public boolean hasNext ()
        {
            return (ciCursor != ciSize);
        }

        /**
         * Returns the next element in the List.  Note: Since doubles
         * are a scalar type (non-object), care must be taken to be able to
         * distinguish returning the 0 value from a end-of-iterator
         * condition. Invoke the hasNext() method before invoking this
         * method in order to avoid an exception on end-of-iterator.
         *
         * @return next element in the List.
         *
         * @exception ConcurrentModificationException if the underlying
         *		  collection has been modified since the Iterator
         *		  was created.
         * @exception NoSuchElementException iterator is exhausted.
         */
        @Override
		public double next ()
        {
            // The modification check runs before the bounds check, so a concurrent change is
            // reported even at the end of the list.
            if (ciModCount != ciExpectedModCount)
                throw new ConcurrentModificationException();
            if (ciCursor >= ciSize)
                throw new NoSuchElementException();

            // Initialize valid info for remove()
            cbIsValid = true;
            return cadData[ciLastRet = ciCursor++];
        }

        /**
         * Removes from the underlying collection the element returned by the
         * Iterator.
         *
         * @exception	IllegalStateException neither next nor
         *			previous have been called, or remove has been
         *			called after the last call to next/previous.
         */
        @Override
		public void remove()
        {
            if (!cbIsValid)
                throw new IllegalStateException();

            if (ciModCount != ciExpectedModCount)
                throw new ConcurrentModificationException();

            // Update cursor & Invalidate last remove() call
            ciCursor = ciLastRet;
            // removeAt increments ciModCount. Resynchronizing afterwards keeps this iterator
            // usable while other iterators fail fast.
            removeAt (ciLastRet);

            cbIsValid = false;
            ciExpectedModCount = ciModCount;
        }

    }

    /**
     * Private class implementing an iterator over this list.  This
     * implementation uses the extra knowledge gained through the
     * AbstractDoubleList class in order to improve certain operations.
     */
    private class DoubleArrayListIterator extends DoubleArrayIterator
    implements DoubleListIterator
    {
        public DoubleArrayListIterator(int offset)
        {
            super();
            // listIterator(int) has already range-checked offset.
            ciCursor = offset;
        }

        /**
         * Insert an element into the underlying list at the Iterator's
         * current position. (A subsequent call to next() would be
         * unaffected, while a subsequent call to previous() would
         * return the added element.)
         *
         * @param d double to insert into the list.
         */
        @Override
		public void add(double d)
        {
            if (ciModCount != ciExpectedModCount)
                throw new ConcurrentModificationException();

            // Advancing past the new element leaves the next next() unchanged, while previous()
            // returns the inserted value.
            DoubleArrayList.this.add (ciCursor++, d);

            ciExpectedModCount = ciModCount;
            cbIsValid = false;
        }

        /**
         * Returns <tt>true</tt> if this list iterator has more elements when
         * traversing the list in the reverse direction.  (In other words,
         * returns <tt>true</tt> if <tt>previous</tt> would return an element
         * rather than throwing an exception.)
         *
         * @return <tt>true</tt> if the list iterator has more elements when
         *	       traversing the list in the reverse direction.
         */
        @Override
		public boolean hasPrevious()
        {
            return (ciCursor != 0);
        }

        /**
         * Returns the index of the element that would be returned by a
         * subsequent call to <tt>next</tt>. (Returns list size if the list
         * iterator is at the end of the list.)
         *
         * @return the index of the element that would be returned by a
         *		   subsequent call to <tt>next</tt>, or list size if
         *		   list iterator is at end of list.
         */
        @Override
		public int nextIndex()
        {
            return ciCursor;
        }

        /**
         * Returns the previous element in the List.  Note: Since doubles
         * are a scalar type (non-object), care must be taken to be able to
         * distinguish returning the 0 value from a end-of-iterator
         * condition. Invoke the hasPrevious() method before invoking this
         * method in order to avoid an exception on end-of-iterator.
         *
         * @return previous element in the List.
         *
         * @exception ConcurrentModificationException if the underlying
         *		  collection has been modified since the Iterator
         *		  was created.
         * @exception NoSuchElementException iterator is exhausted.
         */
        @Override
		public double previous()
        {
            if (ciModCount != ciExpectedModCount)
                throw new ConcurrentModificationException();
            if (ciCursor <= 0)
                throw new NoSuchElementException();

            // Initialize valid info for remove()
            cbIsValid = true;
            // The pre-decrement leaves the cursor on the returned element, so a following next()
            // returns the same value.
            return cadData[ciLastRet = --ciCursor];
        }

        /**
         * Returns the index of the element that would be returned by a
         * subsequent call to <tt>previous</tt>. (Returns -1 if the list
         * iterator is at the beginning of the list.)
         *
         * @return the index of the element that would be returned by a
         *		   subsequent call to <tt>previous</tt>, or -1 if
         *		   list iterator is at beginning of list.
         */
        @Override
		public int previousIndex()
        {
            // Gives -1 at the start of the list.
            return ciCursor-1;
        }

        /**
         * Replaces the element last returned by next or previous with the
         * specified element.
         *
         * @param d the element to store in its place.
         *
         * @exception IllegalStateException neither next nor
         *			previous have been called, or remove has been
         *			called after the last call to next/previous.
         */
        @Override
		public void set(double d)
        {
            if (!cbIsValid)
                throw new IllegalStateException();

            if (ciModCount != ciExpectedModCount)
                throw new ConcurrentModificationException();

            cadData[ciLastRet] = d;
        }

    }
}
