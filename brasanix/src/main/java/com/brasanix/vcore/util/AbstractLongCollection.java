/*
 * Gives default behaviour for collections of primitive longs, built only on iterator() and size(),
 * which subclasses supply. Bulk operations walk an iterator. addAll calls add for each element of
 * the argument, the removing methods call the iterator's remove, and containsAll calls contains
 * once per argument element. Because add throws UnsupportedOperationException by default, addAll
 * fails on a non-empty argument unless a subclass overrides add. clear, remove, removeAll and
 * retainAll need an iterator whose remove works.
 */
package com.brasanix.vcore.util;

/**
 * <p>
 * Implements several convenience methods for concrete implementers of the {@link LongCollection} interface.
 * <p>
 * This class implements the collection operations on top of an iterator with the methods {@link #iterator()} and
 * {@link #size()}. <hr>
 */

public abstract class AbstractLongCollection implements LongCollection
{
    // This class mirrors the code of AbstractCollection, but works on
    // primitive longs instead of objects.

    // ---------------------------------------------------------------------
    // Constructors
    // ---------------------------------------------------------------------

    /**
     * Default constructor.
     **************************************************************************/
    protected AbstractLongCollection()
    {
    }

    // ---------------------------------------------------------------------
    // Method Implementations
    // ---------------------------------------------------------------------

    /**
     * Unsupported by default.
     **************************************************************************/
    public boolean add( final long l )
    {
        // Rejecting by default means addAll throws on the first element of any non-empty argument,
        // while an empty argument returns false without ever calling add.
        throw new UnsupportedOperationException();
    }

    /**
     * Using only iterator.
     **************************************************************************/
    public boolean addAll( final LongCollection c )
    {
        boolean modified = false;
        final LongIterator loIt = c.iterator();
        while ( loIt.hasNext() )
        {
            // The result is true if any single add reported a change, so an add that returns false
            // for 1 and true for 2, given {1, 2}, still yields true.
            if ( add( loIt.next() ) ) modified = true;
        }
        return modified;
    }

    /**
     * Using only iterator.
     **************************************************************************/
    public void clear()
    {
        final LongIterator loIt = iterator();
        while ( loIt.hasNext() )
        {
            // next must come before remove, because the iterator's remove deletes the element most
            // recently returned.
            loIt.next();
            loIt.remove();
        }
    }

    /**
     * Using only iterator.
     **************************************************************************/
    public boolean contains( final long l )
    {
        final LongIterator loIt = iterator();
        while ( loIt.hasNext() )
        {
            // Primitive == comparison, stopping at the first match, so an empty collection returns
            // false at once.
            if ( l == loIt.next() ) return true;
        }
        return false;
    }

    /**
     * Using only iterator.
     **************************************************************************/
    public boolean containsAll( final LongCollection c )
    {
        final LongIterator loIt = c.iterator();
        while ( loIt.hasNext() )
        {
            // Each lookup rescans this collection, so checking m elements against n costs up to
            // m*n comparisons; an empty argument yields true.
            if ( !contains( loIt.next() ) ) return false;
        }
        return true;
    }

    /**
     * Using only size.
     **************************************************************************/
    public boolean isEmpty()
    {
        if ( size() == 0 ) return true;
        return false;
    }

    /**
     * Abstract Method.
     **************************************************************************/
    public abstract LongIterator iterator();

    /**
     * Using only iterator.
     **************************************************************************/
    public boolean remove( final long l )
    {
        final LongIterator loIt = iterator();
        while ( loIt.hasNext() )
        {
            if ( l == loIt.next() )
            {
                // Only the first equal element is removed and later duplicates stay, so removing 5
                // from [5, 7, 5] leaves [7, 5].
                loIt.remove();
                return true;
            }
        }
        return false;
    }

    /**
     * Using only iterator.
     **************************************************************************/
    public boolean removeAll( final LongCollection c )
    {
        boolean modified = false;
        final LongIterator loIt = iterator();
        while ( loIt.hasNext() )
        {
            // Every element that c contains is removed, duplicates included, so [5, 7, 5] with c =
            // {5} leaves [7].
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
     **************************************************************************/
    public boolean retainAll( final LongCollection c )
    {
        boolean modified = false;
        final LongIterator loIt = iterator();
        while ( loIt.hasNext() )
        {
            // Keeps only elements that c contains, so an empty c removes everything and returns
            // true if this collection was non-empty.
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
     **************************************************************************/
    public abstract int size();

    /**
     * Using only iterator.
     **************************************************************************/
    public long[] toArray()
    {
        // The array length comes from size() while i advances with the iterator, so the iterator
        // must yield exactly size() elements.
        final long[] lalResult = new long[size()];
        final LongIterator loIt = iterator();
        int i = 0;
        while ( loIt.hasNext() )
            lalResult[i++] = loIt.next();
        return lalResult;
    }

    /**
     * Using only iterator.
     **************************************************************************/
    public long[] toArray( long[] a )
    {
        int size = size();
        // A large enough caller array is filled in place and returned; for length 10 and size 3,
        // slots 0 to 2 are overwritten and 3 to 9 keep their old values.
        if ( a.length < size ) a = new long[size];

        LongIterator it = iterator();
        // The loop is bounded by size rather than hasNext, so it calls next exactly size times.
        for ( int i = 0; i < size; i++ )
            a[i] = it.next();
        return a;
    }

    /**
     * Using only iterator.
     **************************************************************************/
    public String toString()
    {
        final StringBuffer buf = new StringBuffer();
        buf.append( '[' );
        final LongIterator loIt = iterator();
        // The separator goes before each later element, giving [1, 2, 3] with no trailing comma,
        // and an empty collection gives [].
        if ( loIt.hasNext() )
        {
            buf.append( loIt.next() );
            while ( loIt.hasNext() )
                buf.append( ", " ).append( loIt.next() );
        }
        buf.append( ']' );
        return buf.toString();
    }
}
