/*
 * Cache whose entries are kept in a synchronized SoftHashMap, so the garbage collector may reclaim
 * entry values, and whose three add methods trim expired entries before storing.
 */
package com.brasanix.vcore.util;

import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

/**
 * SoftRef cache.
 * Number of objects in memory will depend on the maximum size of the
 * cache and number of elements expired.
 * 
 */
public class SoftRefCache<K,V> extends DefaultCache<K,V> {
	public SoftRefCache() {
		super(-1);
	}
	
	public SoftRefCache(final int piMaxSize) {
		super(piMaxSize);
	}

	/**
	 * @see com.brasanix.vcore.util.DefaultCache#getCacheImpl()
	 */
	@Override
	protected Map<K,CacheEntry<V>> getCacheImpl() {
		return Collections.synchronizedMap(new SoftHashMap<K,CacheEntry<V>>());
	}

	@Override
	public boolean add(final K poKey, final V poObject, final Date poExpiration) {
		ensureCapacity();
		return super.add(poKey, poObject, poExpiration);
	}

	@Override
	public boolean add(final K poKey, final V poObject, final long plExpiration) {
		ensureCapacity();
		return super.add(poKey, poObject, plExpiration);
	}

	@Override
	public boolean add(final K poKey, final V poObject) {
		ensureCapacity();
		return super.add(poKey, poObject);
	}

	/**
	 * A maximum of -1 means there is no bound. Past the bound, only entries whose expiration is
	 * set and is not later than now are removed. For example, with a maximum of 10 and 12
	 * unexpired entries, nothing is removed.
	 */
	private void ensureCapacity() {
		if (this.ciMaxSize == -1) {
			return;
		}
		if (this.coCache.size() > this.ciMaxSize) {
			final long llNow = System.currentTimeMillis();
			// Iterating a synchronized map's views requires holding the map's lock, so no other
			// thread can change it in the middle of the loop.
			synchronized (this.coCache) {
				final Iterator<CacheEntry<V>> loIt = this.coCache.values().iterator();
				while (loIt.hasNext()) {
					final CacheEntry loEntry = loIt.next();
					if ((loEntry.clExpiration == -1) || (loEntry.clExpiration > llNow)) {
						continue;
					}
					loIt.remove();
				}
			}
		}
	}
}
