package com.brasanix.vcore.util;

/**
 * Circular buffer whose retrieval blocks while it is empty and whose
 * insertion blocks while it is full.
 */
public class BlockingCircularBuffer extends CircularBuffer
{

    /**
     * Default initialization
     */
    public BlockingCircularBuffer()
    {
        super(1024);

    }

    /**
     * Creates an empty CircularBuffer with an initial internal buffer
     * allocation
     *
     * @param piInternalSize
     */
    public BlockingCircularBuffer(int piInternalSize)
    {
        super(piInternalSize);
    }

    /**
     * Clears the container inner structure
     */
    @Override
    public synchronized void clear()
    {
        super.clear();
    }

    /**
     * Returns number of elements available in the circular buffer
     * @return available items
     */
    @Override
    public int available()
    {
        return super.available();
    }

    /**
     * Returns the first available element if there is one, if not
     * blocks until there is one
     */
    @Override
    public synchronized Object get()
    {
        try
        {
            // The loop rechecks after waking, since notifyAll also wakes other consumers and
            // producers that may have changed the size.
            while (ciSize == 0)
                wait();
        }
        catch (InterruptedException leInterrupted)
        {
            // Interruption while waiting surfaces as an unchecked RuntimeException, and nothing is
            // taken.
            throw new RuntimeException("Aborted");
        }
        // gets the first available object
        Object loObj = caoBuffer[ciNextReadIndex];
        // Clearing the slot drops the buffer's reference to the returned object.
        caoBuffer[ciNextReadIndex] = null;
        // Wraps around. With 1024 slots, index 1023 moves to 0.
        ciNextReadIndex = (ciNextReadIndex + 1) % caoBuffer.length;
        // reduce size
        ciSize--;
        // notify other threads to finish wait
        notifyAll();
        return loObj;
    }

    /**
     * Adds an element at the last insertion index and
     * increments the last insertion index
     *
     * @param poObject Object to add
     */
    @Override
    public synchronized void add(Object poObject)
    {
        try
        {
            // while the buffer is full, wait
            while (caoBuffer.length == ciSize)
                wait();
        }
        catch (InterruptedException leInterrupted)
        {
            throw new RuntimeException("Aborted");
        }
        caoBuffer[ciNextWriteIndex] = poObject;
        ciNextWriteIndex = (ciNextWriteIndex + 1) % caoBuffer.length;
        // increase size
        ciSize++;
        // notify other threads to finish wait
        notifyAll();
    }
}
