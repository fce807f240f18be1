package com.brasanix.vcore.util;

import java.util.ConcurrentModificationException;
import java.util.NoSuchElementException;
import java.util.RandomAccess;

/**
 * A <tt>DoubleList</tt> implements most <i>optional</i> operations of the list interface as throwing an
 * <code>UnsupportedOperationException</code>. In particular, all operations involving insertion throw an
 * <code>UnsupportedOperationException</code>, whereas removal is supported by iterators.
 * <p>
 * A concrete subclass must only provide an <code>size()</code> and <code>get()</code> methods. For random-access
 * lists, implementing <code>RandomAccess</code> will provide asymptotical speedup.
 * <p>
 * <code>iterator()</code> does not call <code>listIterator()</code>.
 * 
 */

public abstract class AbstractDoubleList extends AbstractDoubleCollection implements DoubleList
{
    // This class mirrors the code of AbstractList, but works on primitive
    // doubles instead of objects.
    // ---------------------------------------------------------------------
    // Data members
    // ---------------------------------------------------------------------

    /**
     * Structural modification counter, checked by the iterators.
     */
    protected int ciModCount = 0;

    // ---------------------------------------------------------------------
    // Constructors
    // ---------------------------------------------------------------------
    /**
     * Default constructor.
     */
    protected AbstractDoubleList()
    {
    }

    // ---------------------------------------------------------------------
    // Method Implementations
    // ---------------------------------------------------------------------
    
    /**
     * Appends an element by delegating to <code>add(size(), d)</code>.
     */
    public boolean add( double d )
    {
        // Always returns true. A list that rejects insertion throws from add(int, double) instead.
        add( size(), d );
        return true;
    }

    /* Abstract method. */
    public abstract double get( int i );

    /**
     * Unsupported by default.
     */
    public double set( int i, double e )
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Unsupported by default.
     */
    public void add( final int i, double e )
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Unsupported by default.
     */
    public boolean remove( double e )
    {
        // This replaces the iterator-based removal inherited from the collection class. removeAll,
        // retainAll and clear still remove through the iterator.
        throw new UnsupportedOperationException();
    }

    /**
     * Returns the first instance of an element in the list
     * 
     * @param d
     *            the element
     * @return the index of the first instance in the list; -1 if no element matches.
     */
    public int indexOf( double d )
    {
        final DoubleListIterator loIt = listIterator();
        while ( loIt.hasNext() )
            if ( d == loIt.next() ) return loIt.previousIndex();
        return -1;
    }

    /**
     * Returns the last instance of an element in the list
     * 
     * @param d
     *            the element
     * @return the index of the last instance in the list; -1 if no element matches.
     */
    public int lastIndexOf( double d )
    {
        // Starting at size() is allowed and places the cursor after the last element.
        final DoubleListIterator loIt = listIterator( size() );
        while ( loIt.hasPrevious() )
            if ( d == loIt.previous() ) return loIt.nextIndex();
        return -1;
    }

    /**
     * Empties a list.
     */
    public void clear()
    {
        removeRange( 0, size() );
    }

    /**
     * Adds a whole collection to a list.
     */
    public boolean addAll( int i, final DoubleCollection c )
    {
        boolean modified = false;
        final DoubleIterator loIt = c.iterator();
        while ( loIt.hasNext() )
        {
            // Incrementing i keeps the order of c. Inserting [x, y] at 1 into [a, b] gives [a, x,
            // y, b].
            add( i++, loIt.next() );
            // True for any non-empty c, because add(int, double) gives no result to check.
            modified = true;
        }
        return modified;
    }

    /**
     * Iterator to use with the lists.
     */
    public DoubleIterator iterator()
    {
        return new AbstractDoubleIterator();
    }

    /**
     * List iterator to use with the lists.
     */
    public DoubleListIterator listIterator()
    {
        return listIterator( 0 );
    }

    /**
     * List iterator to use with the lists.
     */
    public DoubleListIterator listIterator( final int index )
    {
        // An index equal to size() is valid and means a position after the last element.
        if ( index < 0 || index > size() ) throw new IndexOutOfBoundsException( "Index: " + index );
        return new AbstractDoubleListIterator( index );
    }

    /**
     * Returns a subList view of the list.
     */
    public DoubleList subList( final int from, final int to )
    {
        // The RandomAccess marker decides which sub-list view wraps this list. from and to are
        // passed on unchanged.
        return this instanceof RandomAccess ? new RandomAccessDoubleSubList( this, from, to ) : new DoubleSubList(
            this, from, to );
    }

    /**
     * Compares the specified object with this list for equality.
     */
    public boolean equals( final Object o )
    {
        if ( o == this ) return true;
        // Any DoubleList can compare equal, whatever its implementation class.
        if ( !( o instanceof DoubleList ) ) return false;

        final DoubleListIterator loIt1 = listIterator();
        final DoubleListIterator loIt2 = ( (DoubleList) o ).listIterator();

        while ( loIt1.hasNext() && loIt2.hasNext() )
            if ( loIt1.next() != loIt2.next() ) return false;
        // Equal only if both iterators ran out together, so a list never equals a shorter prefix
        // of itself.
        return !( loIt1.hasNext() || loIt2.hasNext() );

    }

    /**
     * Returns the hash code for this list.
     */
    public int hashCode()
    {
        final DoubleIterator i = iterator();
        if ( i.hasNext() )
        {
            // The first element's bits go in as they are, with negative zero taken as positive zero.
            // Each later element's bits are multiplied by 31 and XORed in.
            long hashCode = Double.doubleToLongBits( i.next() + 0.0 );
            while ( i.hasNext() )
                hashCode ^= Double.doubleToLongBits( i.next() + 0.0 ) * 31;
            // Folds the 64-bit value into an int by XORing its low and high halves. An empty list
            // hashes to 0.
            return (int) hashCode ^ (int) ( hashCode >> 32 );
        }
        return 0;
    }

    /**
     * Removes a range from the list.
     */
    protected void removeRange( final int from, final int to )
    {
        // Expects 0 <= from <= to <= size(). Each remove shifts the rest left, so the cursor stays
        // at from. Removing range 1 to 3 from [a, b, c, d] leaves [a, d].
        final DoubleListIterator loIt = listIterator( from );
        int i = to - from;
        while ( i-- != 0 )
        {
            loIt.next();
            loIt.remove();
        }
    }

    /**
     * Iterator class to use inside the lists.
     */
    class AbstractDoubleIterator implements DoubleIterator
    {

        // ---------------------------------------------------------------------
        // Data members
        // ---------------------------------------------------------------------

        /**
         * The index of the next element.
         */
        int ciCursor = 0;

        /**
         * The index of the element returned by the last call to {@link #next()}, or -1.
         */
        int ciLastRet = -1;

        /**
         * The value of {@link AbstractDoubleList#ciModCount} this iterator expects.
         */
        int ciExpectedModCount;

        // ---------------------------------------------------------------------
        // Constructors
        // ---------------------------------------------------------------------
        /**
         * Default constructor.
         */
        AbstractDoubleIterator()
        {
            // Snapshot of the modification count. Once ciModCount differs, next, previous, remove,
            // set and add throw ConcurrentModificationException.
            ciExpectedModCount = AbstractDoubleList.this.ciModCount;
        }

        // ---------------------------------------------------------------------
        // Method Implementations
        // ---------------------------------------------------------------------
        /**
         * Checks if there is a next one.
         */
        public boolean hasNext()
        {
            if ( ciCursor != size() ) return true;
            return false;
        }

        /**
         * Get the next value.
         */
        public double next()
        {
            if ( AbstractDoubleList.this.ciModCount != ciExpectedModCount ) throw new ConcurrentModificationException();
            try
            {
                // get runs before the cursor moves, so a failing get leaves the iterator state
                // unchanged.
                final double ldNext = AbstractDoubleList.this.get( ciCursor );
                ciLastRet = ciCursor++;
                return ldNext;
            }
            catch ( final IndexOutOfBoundsException e )
            {
                // An out-of-range index is reported as a concurrent modification if the count
                // changed, and otherwise as running past the end.
                if ( AbstractDoubleList.this.ciModCount != ciExpectedModCount ) throw new ConcurrentModificationException();
                throw new NoSuchElementException();
            }
        }

        /**
         * Remove an element from the list.
         */
        public void remove()
        {
            // remove needs a preceding next or previous, and cannot be repeated without another
            // one.
            if ( ciLastRet == -1 ) throw new IllegalStateException();
            if ( AbstractDoubleList.this.ciModCount != ciExpectedModCount ) throw new ConcurrentModificationException();

            try
            {
                AbstractDoubleList.this.removeAt( ciLastRet );
                // After next, the removed index is below the cursor, so the cursor steps back.
                // After previous, the two are equal and the cursor stays.
                if ( ciLastRet < ciCursor ) ciCursor--;
                ciLastRet = -1;
                // Adopts the list's new count so that this iterator can keep going after its own
                // removal.
                ciExpectedModCount = AbstractDoubleList.this.ciModCount;
            }
            catch ( final IndexOutOfBoundsException e )
            {
                // An index failure here means the list shrank behind the iterator.
                throw new ConcurrentModificationException();
            }
        }
    }

    /**
     * List Iterator class to use inside the lists.
     */
    class AbstractDoubleListIterator extends AbstractDoubleIterator implements DoubleListIterator
    {

        // ---------------------------------------------------------------------
        // Constructors
        // ---------------------------------------------------------------------
        /**
         * Constructor for iterator starting at index.
         * 
         * @param index
         *            starting point.
         */
        AbstractDoubleListIterator( final int index )
        {
            // The superclass constructor has already captured the expected modification count.
            ciCursor = index;
        }

        // ---------------------------------------------------------------------
        // Method Implementations
        // ---------------------------------------------------------------------
        /**
         * Checks if there is a previous element.
         */
        public boolean hasPrevious()
        {
            if ( ciCursor != 0 ) return true;
            return false;
        }

        /**
         * Get the previous element.
         */
        public double previous()
        {
            if ( AbstractDoubleList.this.ciModCount != ciExpectedModCount ) throw new ConcurrentModificationException();
            try
            {
                // At cursor 0, i is -1, and the resulting IndexOutOfBoundsException becomes
                // NoSuchElementException.
                final int i = ciCursor - 1;
                final double ldPrevious = AbstractDoubleList.this.get( i );
                ciCursor = i;
                ciLastRet = i;
                return ldPrevious;
            }
            catch ( final IndexOutOfBoundsException e )
            {
                if ( AbstractDoubleList.this.ciModCount != ciExpectedModCount ) throw new ConcurrentModificationException();
                throw new NoSuchElementException();
            }
        }

        /**
         * Get the next index.
         */
        public int nextIndex()
        {
            return ciCursor;
        }

        /**
         * Get the previous index.
         */
        public int previousIndex()
        {
            return ciCursor - 1;
        }

        /**
         * Set an element of the list.
         */
        public void set( final double d )
        {
            if ( ciLastRet == -1 ) throw new IllegalStateException();
            if ( AbstractDoubleList.this.ciModCount != ciExpectedModCount ) throw new ConcurrentModificationException();
            try
            {
                AbstractDoubleList.this.set( ciLastRet, d );
                // Taken again in case set changed the modification count.
                ciExpectedModCount = AbstractDoubleList.this.ciModCount;
            }
            catch ( final IndexOutOfBoundsException e )
            {
                throw new ConcurrentModificationException();
            }
        }

        /**
         * Add an element to the list.
         */
        public void add( final double d )
        {
            if ( AbstractDoubleList.this.ciModCount != ciExpectedModCount ) throw new ConcurrentModificationException();
            try
            {
                // The cursor moves past the new element, so next returns the element that followed
                // the insertion point.
                AbstractDoubleList.this.add( ciCursor++, d );
                // set and remove are not allowed directly after add.
                ciLastRet = -1;
                ciExpectedModCount = AbstractDoubleList.this.ciModCount;
            }
            catch ( final IndexOutOfBoundsException e )
            {
                throw new ConcurrentModificationException();
            }
        }
    }
}
