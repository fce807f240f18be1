/*
 * Tracks every object handed out by acquire in a set, so release puts an object back only if that
 * set held it; a repeated or foreign release does nothing. Each override takes the superclass lock
 * before calling super, keeping the set and the pool index in step.
 */
package com.brasanix.vcore.util;

import java.util.HashSet;

public abstract class AbstractSafePool<T> extends AbstractPool<T>
{
    protected final HashSet<T> coLockedObjects = new HashSet<>();

    public AbstractSafePool()
    {
    }

    public AbstractSafePool(int piInitSize, boolean pbLoadPool)
    {
        super(piInitSize, pbLoadPool);
    }

    public AbstractSafePool(int piInitSize, int piMaxSize, boolean pbLoadPool)
    {
        super(piInitSize, piMaxSize, pbLoadPool);
    }

    @Override
    protected void clear()
    {
        synchronized (coSyncLock)
        {
            // Without this, releasing an object acquired before clear would move the reset index
            // below zero.
            coLockedObjects.clear();
            super.clear();
        }
    }

    @Override
    protected Object acquire()
    {
        synchronized (coSyncLock)
        {
            // get first result
            T loResult = (T) super.acquire();
            // A full pool yields null, which is never recorded.
            if (loResult == null)
                return null;
            // add object to locked set
            coLockedObjects.add(loResult);
            // and return result
            return loResult;
        }
    }

    @Override
    protected void release(T poObject)
    {
        synchronized (coSyncLock)
        {
            // try to remove and then release object
            if (coLockedObjects.remove(poObject))
                super.release(poObject);
        }
    }

}
