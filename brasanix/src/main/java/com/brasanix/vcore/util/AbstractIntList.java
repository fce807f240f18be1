package com.brasanix.vcore.util;

import java.util.ConcurrentModificationException;
import java.util.NoSuchElementException;
import java.util.RandomAccess;

/**
 * A <tt>IntList</tt> implements most <i>optional</i> operations of the list interface as throwing an
 * <code>UnsupportedOperationException</code>. In particular, all operations involving insertion throw an
 * <code>UnsupportedOperationException</code>, whereas removal is supported by iterators.
 * <p>
 * A concrete subclass must only provide an <code>int size()</code> and <code>int get(int)</code> methods. For
 * random-access lists, implementing <code>RandomAccess</code> will provide asymptotical speedup.
 * <p>
 * <code>iterator()</code> does not call <code>listIterator()</code>.
 * 
 */

public abstract class AbstractIntList extends AbstractIntCollection implements IntList
{
    // This class mirrors the code of AbstractList, but works on primitive
    // ints instead of objects.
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
    protected AbstractIntList()
    {
    }

    // ---------------------------------------------------------------------
    // Method Implementations
    // ---------------------------------------------------------------------
    /**
     * Appends an element by delegating to <code>add(size(), i)</code>.
     */
    public boolean add( int i )
    {
        // Always returns true. Insertion failures surface as exceptions from add(int, int).
        add( size(), i );
        return true;
    }

    /* Abstract Method. */
    public abstract int get( int i );

    /**
     * Unsupported by default.
     */
    public int set( int i, int e )
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Unsupported by default.
     */
    public void add( final int i, int e )
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Unsupported by default.
     */
    public boolean remove( int e )
    {
        // Overrides the iterator-based removal of the collection class. removeAll, retainAll and
        // clear still remove through the iterator.
        throw new UnsupportedOperationException();
    }

    /**
     * Returns the first instance of an element in the list
     * 
     * @param i
     *            the element
     * @return the index of the first instance in the list; -1 if no element matches.
     */
    public int indexOf( int i )
    {
        final IntListIterator loIt = listIterator();
        while ( loIt.hasNext() )
            if ( i == loIt.next() ) return loIt.previousIndex();
        return -1;
    }

    /**
     * Returns the last instance of an element in the list
     * 
     * @param i
     *            the element
     * @return the index of the last instance in the list; -1 if no element matches.
     */
    public int lastIndexOf( int i )
    {
        // Starting at size() is allowed and puts the cursor after the last element.
        final IntListIterator loIt = listIterator( size() );
        while ( loIt.hasPrevious() )
            if ( i == loIt.previous() ) return loIt.nextIndex();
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
    public boolean addAll( int i, final IntCollection c )
    {
        boolean modified = false;
        final IntIterator loIt = c.iterator();
        while ( loIt.hasNext() )
        {
            // Incrementing i keeps the order of c. Inserting [x, y] at 1 into [a, b] gives [a, x,
            // y, b].
            add( i++, loIt.next() );
            // True for any non-empty c, since add(int, int) returns nothing to check.
            modified = true;
        }
        return modified;
    }

    /**
     * Iterator to use with the lists.
     */
    public IntIterator iterator()
    {
        return new AbstractIntIterator();
    }

    /**
     * List iterator to use with the lists.
     */
    public IntListIterator listIterator()
    {
        return listIterator( 0 );
    }

    /**
     * List iterator to use with the lists.
     */
    public IntListIterator listIterator( final int index )
    {
        // An index equal to size() is valid and means after the last element.
        if ( index < 0 || index > size() ) throw new IndexOutOfBoundsException( "Index: " + index );
        return new AbstractIntListIterator( index );
    }

    /**
     * Returns a subList view of the list.
     */
    public IntList subList( final int from, final int to )
    {
        // The RandomAccess marker picks the sub-list view. from and to are passed on unchanged.
        return this instanceof RandomAccess ? new RandomAccessSubList( this, from, to ) : new SubList( this, from, to );
    }

    /**
     * Compares the specified object with this list for equality.
     */
    public boolean equals( final Object o )
    {
        if ( o == this ) return true;
        // Any IntList can compare equal, whatever its implementation class.
        if ( !( o instanceof IntList ) ) return false;
        final IntListIterator loIt1 = listIterator();
        final IntListIterator loIt2 = ( (IntList) o ).listIterator();

        while ( loIt1.hasNext() && loIt2.hasNext() )
            if ( loIt1.next() != loIt2.next() ) return false;
        // Equal only if both iterators ran out together, so a list never equals a shorter prefix.
        return !( loIt1.hasNext() || loIt2.hasNext() );
    }

    /**
     * Returns the hash code for this list.
     */
    public int hashCode()
    {
        int hashCode = 1;
        final IntIterator i = iterator();
        // Order-sensitive polynomial hash that wraps on int overflow. An empty list gives 1, and
        // [2, 3] gives 31 * (31 * 1 + 2) + 3 = 1026.
        while ( i.hasNext() )
            hashCode = 31 * hashCode + i.next();
        return hashCode;
    }

    /**
     * Removes a range from the list.
     */
    protected void removeRange( final int from, final int to )
    {
        // Expects 0 <= from <= to <= size(). Each remove shifts the rest left, so the cursor stays
        // at from. Removing range 1 to 3 from [a, b, c, d] leaves [a, d].
        final IntListIterator loIt = listIterator( from );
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
    class AbstractIntIterator implements IntIterator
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
         * The value of {@link AbstractIntList#ciModCount} this iterator expects.
         */
        int ciExpectedModCount;

        // ---------------------------------------------------------------------
        // Constructors
        // ---------------------------------------------------------------------
        /**
         * Default constructor.
         */
        AbstractIntIterator()
        {
            // Reads the enclosing list's ciModCount. Once they differ, iterator operations throw
            // ConcurrentModificationException.
            ciExpectedModCount = ciModCount;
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
        public int next()
        {
            if ( ciModCount != ciExpectedModCount ) throw new ConcurrentModificationException();
            try
            {
                // get runs before the cursor moves, so a failing get leaves the iterator
                // unchanged.
                final int liNext = AbstractIntList.this.get( ciCursor );
                ciLastRet = ciCursor++;
                return liNext;
            }
            catch ( final IndexOutOfBoundsException e )
            {
                // An out-of-range index counts as a concurrent modification if the count changed,
                // and otherwise as the end of the list.
                if ( ciModCount != ciExpectedModCount ) throw new ConcurrentModificationException();
                throw new NoSuchElementException();
            }
        }

        /**
         * Remove an element from the list.
         */
        public void remove()
        {
            // remove needs a preceding next or previous, and cannot be repeated without one.
            if ( ciLastRet == -1 ) throw new IllegalStateException();
            if ( ciModCount != ciExpectedModCount ) throw new ConcurrentModificationException();

            try
            {
                AbstractIntList.this.removeAt( ciLastRet );
                // After next, the removed index is below the cursor, so it steps back. After
                // previous, they are equal and it stays.
                if ( ciLastRet < ciCursor ) ciCursor--;
                ciLastRet = -1;
                // Adopts the list's new count so this iterator can continue after its own removal.
                ciExpectedModCount = ciModCount;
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
    private class AbstractIntListIterator extends AbstractIntIterator implements IntListIterator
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
        AbstractIntListIterator( final int index )
        {
            // Captures the expected modification count before the cursor is placed.
            super();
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
        public int previous()
        {
            if ( ciModCount != ciExpectedModCount ) throw new ConcurrentModificationException();
            try
            {
                // At cursor 0, i is -1, and the exception from get becomes NoSuchElementException.
                final int i = ciCursor - 1;
                final int liPrevious = AbstractIntList.this.get( i );
                ciCursor = i;
                ciLastRet = i;
                return liPrevious;
            }
            catch ( final IndexOutOfBoundsException e )
            {
                if ( ciModCount != ciExpectedModCount ) throw new ConcurrentModificationException();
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
        public void set( final int i )
        {
            if ( ciLastRet == -1 ) throw new IllegalStateException();
            if ( ciModCount != ciExpectedModCount ) throw new ConcurrentModificationException();
            try
            {
                AbstractIntList.this.set( ciLastRet, i );
                // Taken again in case set changed the modification count.
                ciExpectedModCount = ciModCount;
            }
            catch ( final IndexOutOfBoundsException e )
            {
                throw new ConcurrentModificationException();
            }
        }

        /**
         * Add an element to the list.
         */
        public void add( final int i )
        {
            if ( ciModCount != ciExpectedModCount ) throw new ConcurrentModificationException();
            try
            {
                // The cursor moves past the inserted element, so next returns what followed the
                // insertion point.
                AbstractIntList.this.add( ciCursor++, i );
                // set and remove are not allowed directly after add.
                ciLastRet = -1;
                ciExpectedModCount = ciModCount;
            }
            catch ( final IndexOutOfBoundsException e )
            {
                throw new ConcurrentModificationException();
            }
        }
    }
}
