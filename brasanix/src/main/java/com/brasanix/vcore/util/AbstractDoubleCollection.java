package com.brasanix.vcore.util;

/**
 * <p>
 * Implements several convenience methods for concrete implementers of the {@link DoubleCollection} interface.
 * <p>
 * This class implements the collection operations on top of an iterator with the method {@link #iterator()}. All
 * subclasses must provide an implementation for this method.
 * 
 */

public abstract class AbstractDoubleCollection implements DoubleCollection
{
    // This class mirrors the code of AbstractCollection, but works on
    // primitive doubles instead of objects.
    // ---------------------------------------------------------------------
    // Constructors
    // ---------------------------------------------------------------------
    /**
     * Default constructor.
     */
    protected AbstractDoubleCollection()
    {
    }

    // ---------------------------------------------------------------------
    // Method Implementations
    // ---------------------------------------------------------------------

    /**
     * Unsupported by default.
     */
    public boolean add( final double d )
    {
        // Subclasses that accept elements must override this; addAll and the other insertion paths
        // depend on it.
        throw new UnsupportedOperationException();
    }

    /**
     * Using only iterator.
     */
    public boolean addAll( final DoubleCollection c )
    {
        boolean modified = false;
        final DoubleIterator loIt = c.iterator();
        while ( loIt.hasNext() )
        {
            // Returns true if at least one add reported a change. With the default add, a
            // non-empty argument throws UnsupportedOperationException, while an empty one returns
            // false without calling add.
            if ( add( loIt.next() ) ) modified = true;
        }
        return modified;
    }

    /**
     * Using only iterator.
     */
    public void clear()
    {
        final DoubleIterator loIt = iterator();
        while ( loIt.hasNext() )
        {
            // next must come before each remove, because the iterator removes only the element it
            // last returned.
            loIt.next();
            loIt.remove();
        }
    }

    /**
     * Using only iterator.
     */
    public boolean contains( final double d )
    {
        final DoubleIterator loIt = iterator();
        while ( loIt.hasNext() )
        {
            // Uses primitive ==, so NaN is never found and 0.0 matches -0.0.
            if ( d == loIt.next() ) return true;
        }
        return false;
    }

    /**
     * Using only iterator.
     */
    public boolean containsAll( final DoubleCollection c )
    {
        final DoubleIterator loIt = c.iterator();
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

    /* Abstract method */
    public abstract DoubleIterator iterator();

    /**
     * Using only iterator.
     */
    public boolean remove( final double d )
    {
        final DoubleIterator loIt = iterator();
        while ( loIt.hasNext() )
        {
            // Only the first matching element is removed.
            if ( d == loIt.next() )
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
    public boolean removeAll( final DoubleCollection c )
    {
        boolean modified = false;
        final DoubleIterator loIt = iterator();
        while ( loIt.hasNext() )
        {
            // Every element that c contains is removed, including repeated values.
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
    public boolean retainAll( final DoubleCollection c )
    {
        boolean modified = false;
        final DoubleIterator loIt = iterator();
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
    public double[] toArray()
    {
        // The array is sized before iterating, so the iterator must yield exactly size() elements.
        final double[] ladResult = new double[size()];
        final DoubleIterator loIt = iterator();
        int i = 0;
        while ( loIt.hasNext() )
            ladResult[i++] = loIt.next();
        return ladResult;
    }

    /**
     * Using only iterator.
     */
    public double[] toArray( double[] a )
    {
        int size = size();
        // A big enough array is reused, and entries from index size onward keep their old values.
        // For example, with length 5 and size 3, a[3] and a[4] are left unchanged.
        if ( a.length < size ) a = new double[size];

        DoubleIterator it = iterator();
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
        final DoubleIterator loIt = iterator();
        if ( loIt.hasNext() )
        {
            // The first element is written without a separator, giving "[1.0, 2.5]", or "[]" when
            // empty.
            buf.append( loIt.next() );
            while ( loIt.hasNext() )
                buf.append( ", " ).append( loIt.next() );
        }
        buf.append( ']' );
        return buf.toString();
    }
}
