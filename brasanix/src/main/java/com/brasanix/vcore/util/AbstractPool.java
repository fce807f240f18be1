package com.brasanix.vcore.util;

/**
 * Stack-style pool. Slots below ciIndex are handed out, and slots from ciIndex up to
 * ciActualCapacity hold ready objects. Every index change happens under coSyncLock.
 */
public abstract class AbstractPool<T>
{
    // actual object pool
    protected Object[] caoPool;
    // current acquired index in pool
    protected int ciIndex;
    // actual capacity
    protected int ciActualCapacity;
    // maximum capacity, 0 means unlimited
    protected final int ciMaxSize;
    // synchronisation lock
    protected final Object coSyncLock = new Object();

    public AbstractPool()
    {
        this(30, 30, true);
    }

    public AbstractPool(int piInitSize, boolean pbLoadPool)
    {
        this(piInitSize, piInitSize, pbLoadPool);
    }

    public AbstractPool(int piInitSize, int piMaxSize, boolean pbLoadPool)
    {
        // The array holds the larger of the two sizes; with a maximum of 0 acquire grows it.
        caoPool = new Object[ java.lang.Math.max(piInitSize, piMaxSize)];
        ciMaxSize = piMaxSize;

        // Without preloading the capacity stays 0, and acquire creates objects one at a time.
        if (pbLoadPool)
        {
            ciActualCapacity = piInitSize;
            fillPool();
        }
    }

    protected void fillPool()
    {
        for (int i = ciActualCapacity; i-- > 0;)
            caoPool[i] = createPoolObject();
    }

    abstract protected Object createPoolObject();

    protected void clear()
    {
        synchronized (coSyncLock)
        {
            for (int i = 0; i < caoPool.length; i++)
                caoPool[i] = null;
            ciActualCapacity = 0;
            ciIndex = 0;
        }
    }

    protected Object acquire()
    {
        synchronized (coSyncLock)
        {
            // No prepared object is left. A bounded pool returns null here once it is full.
            if (ciIndex >= ciActualCapacity)
            {
                // reached max size
                if (ciMaxSize > 0 && ciActualCapacity >= ciMaxSize)
                    return null;
                // need to resize
                if (ciMaxSize <= 0 && caoPool.length <= ciIndex)
                {
                    Object[] laoTemp;
                    // no length case
                    if (caoPool.length == 0)
                        laoTemp = new Object[1];
                    // normal case
                    else
                        laoTemp = new Object[(int) java.lang.Math.ceil(1.5 * caoPool.length)];

                    System.arraycopy(caoPool, 0, laoTemp, 0, ciActualCapacity);
                    caoPool = laoTemp;
                }
                // fill additional objects if the case is detected
                for (int i = ciActualCapacity; i <= ciIndex; i++)
                    caoPool[i] = createPoolObject();
                // update capacity
                ciActualCapacity = ciIndex + 1;
                // return result
                return caoPool[ciIndex++];
            }
            return caoPool[ciIndex++];
        }
    }

    protected void release(T poObject)
    {
        synchronized (coSyncLock)
        {
            caoPool[--ciIndex] = poObject;
        }
    }

    public int getNumLockedObjects()
    {
        return ciIndex;
    }

    public int getNumFreeObjects()
    {
        // -1 signals an unlimited pool.
        return (ciMaxSize <= 0) ? -1 : ciMaxSize - ciIndex;
    }

}
