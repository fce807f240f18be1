package com.brasanix.junit.vcore.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.brasanix.vcore.util.CacheEvent;
import com.brasanix.vcore.util.DefaultCache;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * A DefaultCache of two entries: put, get and remove, the eldest entry evicted past the limit, and the listener events in
 * their order.
 */
public class CacheTest {
    @Test(timeout = 10000)
    public void testPutGetRemoveEvictionAndEvents() {
        final DefaultCache<String, String> loCache = new DefaultCache<String, String>(2);
        loCache.add("a", "1");
        loCache.add("b", "2");
        loCache.add("c", "3");
        assertNull(loCache.get("a"));
        assertEquals("2", loCache.get("b"));
        assertEquals("3", loCache.get("c"));
        loCache.remove("b");
        assertNull(loCache.get("b"));

        final List<String> loEvents = new ArrayList<String>();
        loCache.addCacheListener(poEvent -> loEvents.add(poEvent.getOperation() + ":" + poEvent.getKey() + "="
                + poEvent.getObject()));
        loCache.add("d", "4");
        loCache.add("e", "5");
        loCache.remove("d");
        loCache.remove("d");
        // An expiration time already past: the entry is kept until get finds it expired.
        loCache.add("f", "6", 1L);
        assertNull(loCache.get("f"));
        assertEquals("5", loCache.get("e"));
        loCache.clear();
        assertNull(loCache.get("e"));
        final int liAdd = CacheEvent.ENTRY_ADDED;
        final int liRem = CacheEvent.ENTRY_REMOVED;
        final int liExp = CacheEvent.ENTRY_EXPIRED;
        assertEquals(List.of(liAdd + ":d=4", liExp + ":c=3", liAdd + ":e=5", liRem + ":d=4", liAdd + ":f=6", liExp + ":f=6",
                liRem + ":e=5"), loEvents);
    }
}
