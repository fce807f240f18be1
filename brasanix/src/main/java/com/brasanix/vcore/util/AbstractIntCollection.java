package com.brasanix.vcore.util;

/**
 * <p>
 * Implements several convenience methods for concrete implementers of the {@link IntCollection} interface.
 * <p>
 * This class implements the collection operations on top of an iterator with the methods {@link #iterator()} and
 * {@link #size()}. <hr>
 */

public abstract class AbstractIntCollection implements IntCollection
{
    // This class mirrors the code of AbstractCollection, but works on
    // primitive ints instead of objects.
    // ---------------------------------------------------------------------
    // Constructors
    // ---------------------------------------------------------------------
    /**
     * Default constructor.
     */
    protected AbstractIntCollection()
    {
    }

    // ---------------------------------------------------------------------
    // Method Implementations
    // ---------------------------------------------------------------------

    /**
     * Unsupported by default.
     */
    public boolean add( final int i )
    {
        // Subclasses that accept elements must override this; addAll depends on it.
        throw new UnsupportedOperationException();
    }

    /**
     * Using only iterator.
     */
    public boolean addAll( final IntCollection c )
    {
        boolean modified = false;
        final IntIterator loIt = c.iterator();
        while ( loIt.hasNext() )
        {
            // Returns true if any add reported a change. With the default add, a non-empty c
            // throws UnsupportedOperationException, and an empty c returns false.
            if ( add( loIt.next() ) ) modified = true;
        }
        return modified;
    }

    /**
     * Using only iterator.
     */
    public void clear()
    {
        final IntIterator loIt = iterator();
        while ( loIt.hasNext() )
        {
            // Each remove must follow a next, because the iterator removes only the element it
            // last returned.
            loIt.next();
            loIt.remove();
        }
    }

    /**
     * Using only iterator.
     */
    public boolean contains( final int i )
    {
        final IntIterator loIt = iterator();
        while ( loIt.hasNext() )
        {
            // Exact int equality, so a linear scan is the only lookup here.
            if ( i == loIt.next() ) return true;
        }
        return false;
    }

    /**
     * Using only iterator.
     */
    public boolean containsAll( final IntCollection c )
    {
        final IntIterator loIt = c.iterator();
        while ( loIt.hasNext() )
        {
            // Each element of c causes a full scan of this collection. An empty c yields true.
            if ( !contains( loIt.next() ) ) return false;
        }
        return true;
    }

    /**
     * Using only size.
     */
    public boolean isEmpty()
    {
        if ( size() == 0 ) return true;
        return false;
    }

    /* Abstract Method */
    public abstract IntIterator iterator();

    /**
     * Using only iterator.
     */
    public boolean remove( final int i )
    {
        final IntIterator loIt = iterator();
        while ( loIt.hasNext() )
        {
            // Stops after the first match, so duplicates of i remain.
            if ( i == loIt.next() )
            {
                loIt.remove();
                return true;
            }
        }
        return false;
    }

    /**
     * Using only iterator.
     */
    public boolean removeAll( final IntCollection c )
    {
        boolean modified = false;
        final IntIterator loIt = iterator();
        while ( loIt.hasNext() )
        {
            // Removes every element contained in c, including each repeated occurrence.
            if ( c.contains( loIt.next() ) )
            {
                loIt.remove();
                modified = true;
            }
        }
        return modified;
    }

    /**
     * Using only iterator.
     */
    public boolean retainAll( final IntCollection c )
    {
        boolean modified = false;
        final IntIterator loIt = iterator();
        while ( loIt.hasNext() )
        {
            // An empty c removes every element.
            if ( !c.contains( loIt.next() ) )
            {
                loIt.remove();
                modified = true;
            }
        }
        return modified;
    }

    /**
     * Abstract method.
     */
    public abstract int size();

    /**
     * Using only iterator.
     */
    public int[] toArray()
    {
        // Sized before iterating, so the iterator must yield exactly size() elements.
        final int[] laiResult = new int[size()];
        final IntIterator loIt = iterator();
        int i = 0;
        while ( loIt.hasNext() )
            laiResult[i++] = loIt.next();
        return laiResult;
    }

    /**
     * Using only iterator.
     */
    public int[] toArray( int[] a )
    {
        int size = size();
        // A large enough array is reused. Entries from index size onward are not touched, e.g.
        // a[3] and a[4] when length is 5 and size is 3.
        if ( a.length < size ) a = new int[size];

        IntIterator it = iterator();
        for ( int i = 0; i < size; i++ )
            a[i] = it.next();
        return a;
    }

    /**
     * Using only iterator.
     */
    public String toString()
    {
        final StringBuffer buf = new StringBuffer();
        buf.append( '[' );
        final IntIterator loIt = iterator();
        if ( loIt.hasNext() )
        {
            // The first element has no leading separator, giving "[1, 2]", or "[]" when empty.
            buf.append( loIt.next() );
            while ( loIt.hasNext() )
                buf.append( ", " ).append( loIt.next() );
        }
        buf.append( ']' );
        return buf.toString();
    }
}
