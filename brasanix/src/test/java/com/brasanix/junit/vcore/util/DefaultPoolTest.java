package com.brasanix.junit.vcore.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.brasanix.vcore.util.DefaultPool;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/**
 * An unlimited pool preloads and grows; a bounded one gives null once all its objects are out.
 */
public class DefaultPoolTest {

    @Test(timeout = 10000)
    public void testUnlimitedAndBoundedPools() {
        final DefaultPool<Object> loPool = new DefaultPool<Object>(3, 0, true);
        final Set<Object> loTaken = new HashSet<Object>();
        Object loLast = null;
        for (int i = 0; i < 4; i++) {
            loTaken.add(loLast = loPool.acquire());
        }
        assertEquals(4, loTaken.size());
        loPool.release(loLast);
        assertSame(loLast, loPool.acquire());

        final DefaultPool<Object> loBounded = new DefaultPool<Object>(2, true);
        loBounded.acquire();
        loBounded.acquire();
        assertNull(loBounded.acquire());

        // Preloaded beyond its maximum: once every preloaded object is out, the next gives null.
        final DefaultPool<Object> loOverfilled = new DefaultPool<Object>(3, 2, true);
        for (int i = 0; i < 3; i++) {
            loOverfilled.acquire();
        }
        assertNull(loOverfilled.acquire());
    }
}
