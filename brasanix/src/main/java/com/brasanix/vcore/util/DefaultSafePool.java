package com.brasanix.vcore.util;

/** Default safe pool implementation. */
public class DefaultSafePool<T> extends AbstractSafePool<T>
{
    /** Default constructor. */
    public DefaultSafePool ()
    {
    }

    /** Builds a pool with the given initial size. */
    public DefaultSafePool(int piInitSize, boolean pbLoadPool)
    {
        super(piInitSize, pbLoadPool);
    }

    /** Builds a pool with the given initial and maximum sizes. */
    public DefaultSafePool(int piInitSize, int piMaxSize, boolean pbLoadPool)
    {
        super (piInitSize, piMaxSize, pbLoadPool);
    }

    @Override
    protected Object createPoolObject ()
    {
        // Every pooled item is a bare Object regardless of T. A subclass must override this
        // factory to pool anything more useful.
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
