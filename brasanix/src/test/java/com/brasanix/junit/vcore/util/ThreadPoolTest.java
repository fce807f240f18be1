/*
 * Tasks submitted as lambdas record what they saw and count down a latch. After the latch, the
 * main thread checks the records. The pool test also fills the single worker of a pool so that
 * further calls find no free worker. The dispatcher tests group recorded task indices by the
 * thread that ran them, and they check a queue that builds up behind a busy worker.
 */
package com.brasanix.junit.vcore.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.brasanix.vcore.util.ThreadDispatcher;
import com.brasanix.vcore.util.ThreadPool;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicIntegerArray;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

/**
 * The pool and the dispatcher run every task once; the pool runs a task in the caller when no worker is free; a
 * dispatcher worker runs its tasks in the order they were given.
 */
public class ThreadPoolTest {
    /**
     * Number of tasks submitted in the run-once and order tests; it also sizes their latches and
     * arrays.
     */
    private static final int COUNT = 500;

    @Test(timeout = 30000)
    public void testPoolRunsEachTaskOnce() throws InterruptedException {
        final ThreadPool loPool = new ThreadPool("pool", 3);
        // One atomic counter per task index, so a task that runs twice shows as 2 rather than as a
        // lost update.
        final AtomicIntegerArray laiRuns = new AtomicIntegerArray(COUNT);
        final CountDownLatch loDone = new CountDownLatch(COUNT);
        for (int i = 0; i < COUNT; i++) {
            final int liTask = i;
            loPool.execute(() -> {
                laiRuns.incrementAndGet(liTask);
                loDone.countDown();
            });
        }
        // await returns false when 20 s pass with tasks still outstanding.
        assertTrue(loDone.await(20, TimeUnit.SECONDS));
        for (int i = 0; i < COUNT; i++) {
            assertEquals("task " + i, 1, laiRuns.get(i));
        }

        final ThreadPool loSingle = new ThreadPool("single", 1);
        final CountDownLatch loRelease = new CountDownLatch(1);
        // This task holds the only worker until loRelease counts down, so that worker stays busy
        // for the calls below.
        loSingle.execute(() -> {
            try {
                loRelease.await(20, TimeUnit.SECONDS);
            } catch (InterruptedException leInt) {
                Thread.currentThread().interrupt();
            }
        });
        final AtomicReference<Thread> loRanIn = new AtomicReference<Thread>();
        // With no free worker, execute runs the task in the calling thread, which the next line
        // checks.
        loSingle.execute(() -> loRanIn.set(Thread.currentThread()));
        assertSame(Thread.currentThread(), loRanIn.get());
        // tryExecute reports false and does not run the task, because loRanIn still holds the
        // caller's thread rather than null.
        assertFalse(loSingle.tryExecute(() -> loRanIn.set(null)));
        assertSame(Thread.currentThread(), loRanIn.get());
        // Frees the blocked worker so it does not wait out the full 20 s.
        loRelease.countDown();
    }

    @Test(timeout = 30000)
    public void testDispatcherKeepsOrderPerWorker() throws InterruptedException {
        final ThreadDispatcher loDispatcher = new ThreadDispatcher("dispatcher", 3);
        // Each worker thread gets its own list on its first task. Only that thread appends to the
        // list, and the main thread reads the lists only after the latch.
        final Map<Thread, List<Integer>> loByWorker = new ConcurrentHashMap<Thread, List<Integer>>();
        final CountDownLatch loDone = new CountDownLatch(COUNT);
        for (int i = 0; i < COUNT; i++) {
            final int liTask = i;
            loDispatcher.execute(() -> {
                loByWorker.computeIfAbsent(Thread.currentThread(), poThread -> new ArrayList<Integer>()).add(liTask);
                loDone.countDown();
            });
        }
        assertTrue(loDone.await(20, TimeUnit.SECONDS));
        // Marks each task index across all workers, so an index found in two lists fails.
        final boolean[] labSeen = new boolean[COUNT];
        int liTotal = 0;
        for (final List<Integer> loTasks : loByWorker.values()) {
            for (int i = 0; i < loTasks.size(); i++) {
                assertFalse("task run twice", labSeen[loTasks.get(i)]);
                labSeen[loTasks.get(i)] = true;
                // Within one worker, indices must rise; submission order is ascending.
                assertTrue("order kept", i == 0 || loTasks.get(i - 1) < loTasks.get(i));
            }
            liTotal += loTasks.size();
        }
        // A total of COUNT with no repeated index means every task ran exactly once.
        assertEquals(COUNT, liTotal);
    }

    /** A task given to a busy worker is queued; the caller does not wait for the running task. */
    @Test(timeout = 10000)
    public void testDispatcherQueuesWhileWorkerBusy() throws InterruptedException {
        final ThreadDispatcher loDispatcher = new ThreadDispatcher("busy", 1);
        final CountDownLatch loStarted = new CountDownLatch(1);
        final CountDownLatch loRelease = new CountDownLatch(1);
        final CountDownLatch loDone = new CountDownLatch(1);
        loDispatcher.execute(() -> {
            loStarted.countDown();
            try {
                loRelease.await(20, TimeUnit.SECONDS);
            } catch (InterruptedException leInt) {
                Thread.currentThread().interrupt();
            }
        });
        // Waiting here ensures the first task holds the worker before the second task is given.
        assertTrue(loStarted.await(5, TimeUnit.SECONDS));
        loDispatcher.execute(loDone::countDown);
        // execute has already returned while the worker is still blocked, and the second task is
        // counted as waiting.
        assertEquals(1, loDispatcher.getWaitingThreadCount());
        loRelease.countDown();
        // Once released, the worker goes on to the queued task.
        assertTrue(loDone.await(5, TimeUnit.SECONDS));
    }
}
