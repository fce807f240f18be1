/*
 * Checks that values leave a fixed CircularBuffer and a BlockingCircularBuffer in the order they
 * entered, including after the write position wraps back to the start of the array. The blocking
 * test starts a consumer thread and spins until it parks in get before a producer adds.
 */
package com.brasanix.junit.vcore.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.brasanix.vcore.util.BlockingCircularBuffer;
import com.brasanix.vcore.util.BufferOverflowException;
import com.brasanix.vcore.util.CircularBuffer;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

/**
 * First in, first out across the wrap of the array; a full fixed buffer refuses an add; a blocking buffer holds its
 * consumer until a producer puts.
 */
public class CircularBufferTest {
    @Test(timeout = 10000)
    public void testFifoAcrossWrapAndOverflow() {
        // Capacity 3: after a, b and c the buffer is full, and the next add must throw.
        final CircularBuffer loBuffer = new CircularBuffer(3);
        loBuffer.add("a");
        loBuffer.add("b");
        loBuffer.add("c");
        try {
            loBuffer.add("d");
            fail("a full buffer accepted an add");
        } catch (BufferOverflowException leExpected) {
            // The refused add leaves the count at 3, so d was not stored.
            assertEquals(3, loBuffer.available());
        }
        assertEquals("a", loBuffer.get());
        assertEquals("b", loBuffer.get());
        // The two gets freed the first two slots; d and e go there, wrapping the write position,
        // yet c still comes out first.
        loBuffer.add("d");
        loBuffer.add("e");
        assertEquals("c", loBuffer.get());
        assertEquals("d", loBuffer.get());
        assertEquals("e", loBuffer.get());
        assertTrue(loBuffer.isEmpty());
    }

    @Test(timeout = 20000)
    public void testConsumerWaitsForProducer() throws InterruptedException {
        final BlockingCircularBuffer loBuffer = new BlockingCircularBuffer(2);
        // The add and get leave the buffer empty before the consumer starts, so its get has
        // nothing to take.
        loBuffer.add("a");
        assertEquals("a", loBuffer.get());
        final AtomicReference<Object> loTaken = new AtomicReference<Object>();
        final Thread loConsumer = new Thread(() -> loTaken.set(loBuffer.get()), "consumer");
        loConsumer.start();
        final long llDeadline = System.nanoTime() + 10_000_000_000L;
        // Spins for up to ten seconds until the consumer parks; WAITING shows that get blocked
        // with no timeout instead of returning.
        while (loConsumer.getState() != Thread.State.WAITING && System.nanoTime() < llDeadline) {
            Thread.onSpinWait();
        }
        assertEquals(Thread.State.WAITING, loConsumer.getState());
        // Nothing has been taken yet, so get did not answer null on an empty buffer.
        assertEquals(null, loTaken.get());
        // The second slot, then the first again: the writes wrap round the array.
        loBuffer.add("b");
        // join is bounded, so a consumer that never wakes fails the test on isAlive instead of
        // hanging here.
        loConsumer.join(10000);
        assertFalse(loConsumer.isAlive());
        assertEquals("b", loTaken.get());
        loBuffer.add("c");
        loBuffer.add("d");
        assertEquals("c", loBuffer.get());
        assertEquals("d", loBuffer.get());
    }
}
