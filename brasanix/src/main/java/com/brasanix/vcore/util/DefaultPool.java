package com.brasanix.vcore.util;

/** Default pool implementation. */
public class DefaultPool<T> extends AbstractPool<T>
{
    /** Default constructor. */
    public DefaultPool ()
    {
    }

    /** Builds a pool with the given initial size. */
    public DefaultPool (int piInitSize, boolean pbLoadPool)
    {
        super (piInitSize, pbLoadPool);
    }

    /** Builds a pool with the given initial and maximum sizes. */
    public DefaultPool (int piInitSize, int piMaxSize, boolean pbLoadPool)
    {
        super (piInitSize, piMaxSize, pbLoadPool);
    }

    @Override
    protected Object createPoolObject ()
    {
        // Pooled items are plain Object instances whatever T is. Subclasses supply real items by
        // overriding this factory.
        return new Object ();
    }

    @Override
    public Object acquire ()
    {
        return super.acquire ();
    }

    @Override
    public void release (T poObject)
    {
        super.release (poObject);
    }
}
