package com.brasanix.vcore.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An implementation of the TimedCache interface using a LinkedHashMap
 * 
 * 
 * @param <K> the key type
 * @param <V> the value type
 */
public class DefaultCache<K, V> implements TimedCache<K,V>
{
    /**
     * Storage class for the cache contents. Includes an expiration
     * date.
     */
    protected static class CacheEntry<V>
    {
        /**
         * The cached value. Entries are never changed after creation, so giving a key a new
         * expiration means putting a new entry.
         */
        public final V coObject;
        /**
         * Absolute time in epoch milliseconds. -1 is the only negative value ever stored, and it
         * means the entry never expires.
         */
        public final long clExpiration;

        public CacheEntry (V poObject, long plExpiration)
        {
            coObject = poObject;
            clExpiration = plExpiration;
        }
    }

    /**
     * Maximum size (number of elements) in the cache
     * Value -1 indicates an infinite size (the default)
     */
    final int ciMaxSize;

    /** Cache container */
    protected final Map<K,CacheEntry<V>> coCache;

    /**
     * Cache listeners;
     * Null = no listeners
     */
    volatile List<CacheListener> coListeners;

    /** Default constructor. */
    public DefaultCache ()
    {
        // -1 selects the unbounded cache.
        this (-1);
    }

    /**
     * Build a DefaultCache with a limited size.<br>
     * 
     * @param piMaxSize a negative value indicates an infinite size
     */
    public DefaultCache (int piMaxSize)
    {
        // Any negative size becomes -1, the sentinel that removeEldestEntry tests. A size of 0
        // keeps nothing, because each put evicts the entry it just added.
        if (piMaxSize < 0)
            ciMaxSize = -1;
        else
            ciMaxSize = piMaxSize;

        // Call an (overridable) method to get the cache implementation
        coCache = getCacheImpl ();
    }

    /**
     * listener handling 
     */
	public synchronized void addCacheListener (CacheListener poListener)
    {
        // The list is created lazily. A null list is the fast path that every cache operation
        // tests to skip building events.
        List<CacheListener> loListeners = coListeners == null ?
            new ArrayList<CacheListener> () : new ArrayList<CacheListener> (coListeners);
        loListeners.add (poListener);
        coListeners = loListeners;
    }

	public synchronized void removeCacheListener (CacheListener poListener)
    {
        if (coListeners != null)
        {
            List<CacheListener> loListeners = new ArrayList<CacheListener> (coListeners);
            loListeners.remove (poListener);
            // Dropping the empty list brings back the null-checked fast paths.
            coListeners = loListeners.isEmpty () ? null : loListeners;
        }
    }

    /**
     * This method is called to generate the internal cache container.
     * Default implem is a LinkedHashMap (preserves insertion order) inside
     * a synchronized wrapper.
     * Overriding this method changes the implementation of the internals
     * while guaranteeing the outer synchronization.
     */
    @SuppressWarnings("serial")
	protected Map<K,CacheEntry<V>> getCacheImpl ()
    {
        // All methods are wrapped in a synchronization block
        // (override this to provide an alternate implementation)
        return Collections.synchronizedMap (
                new LinkedHashMap<K, CacheEntry<V>> ()
        {
            /**
             * If we are under infinite size, nothing is removed
             * automatically (but the new element is accepted).
             * If size limited, perform the following :
             * 1) remove all time expired elements
             * 2) if cache still full, force an eldest key removal
             */
            @Override
			protected synchronized boolean removeEldestEntry (
                    Map.Entry<K,CacheEntry<V>> poEldest)
            {
                // under infinite size, do not remove automatically
                if (ciMaxSize == -1)
                    return false;

                // NB: method called after insertion, so:
                // the cache is full if 'size() > ciMaxSize'
                if (size () > ciMaxSize)
                {
                    // Read once, so the whole sweep is judged against the same instant. An entry
                    // counts as expired when its time is at or before now, the same rule get()
                    // uses. The sweep may also drop the entry just inserted if its time is already
                    // past.
                    long llNow = System.currentTimeMillis ();

                    // first: try to empty out timed out elements.
                    if (coListeners == null)
                    {
                        // for speed, we use the value iterator
                        Iterator<CacheEntry<V>> loIt = values ().iterator ();
                        while (loIt.hasNext ())
                        {
                            CacheEntry<V> loEntry = loIt.next ();
                            // drop an element only if time-bounded
                            if ((loEntry.clExpiration != -1) &&
                                (loEntry.clExpiration <= llNow))
                            {
                                loIt.remove ();
                            }
                        }

                        // second step: still full ? forced removal
                        if (size () > ciMaxSize)
                            super.remove (poEldest.getKey());

                        // Returning false stops LinkedHashMap from removing the eldest entry a
                        // second time.
                        return false;
                    }

                    // **** WITH LISTENERS

                    // we use the entrySet iterator, because of events
                    Iterator<Map.Entry<K, CacheEntry<V>>> loIt =
                        entrySet ().iterator ();

                    // first: try to empty out timed out elements.
                    while (loIt.hasNext ())
                    {
                        Map.Entry<K,CacheEntry<V>> loEntry = loIt.next ();
                        CacheEntry<V> loCacheEntry = loEntry.getValue();

                        // drop an element only if time-bounded
                        if ((loCacheEntry.clExpiration != -1) &&
                            (loCacheEntry.clExpiration <= llNow))
                        {
                            // The iterator's entry still holds its key and value after removal, so
                            // both can be reported.
                            loIt.remove ();

                            // notify expiration
                            fireExpiredEvent (loEntry.getKey(), loCacheEntry);
                        }
                    }

                    // second step: still full ? forced removal
                    if (size () > ciMaxSize)
                    {
                        // Forced eviction is reported as an expiry, not as a removal. For example,
                        // with a limit of 3, a fourth put with nothing expired evicts the first
                        // key inserted. Re-putting an existing key does not change its insertion
                        // order.
                        super.remove (poEldest.getKey());

                        // notify expiration
                        fireExpiredEvent (
                                poEldest.getKey(), poEldest.getValue());
                    }

                    // always return false as we perform the removal
                    // ourselves (but with appropriate events generation)
                    return false;
                }

                // no limit reached: automatic insertion
                return false;
            }
        });
    }

    /**
     * A null date means no expiration. Dates before the epoch give a negative time, so they also
     * end up non-expiring.
     */
    @Override
	public boolean add (K poKey, V poObject, Date poExpiration)
    {
        // convert date to ms
        return add (poKey, poObject,
                    poExpiration == null ?
                    -1 : poExpiration.getTime());
    }

    /**
     * An expiration of 0, or any time already past, is stored as given. get() then treats the
     * entry as expired at once.
     */
    @Override
	public boolean add (K poKey, V poObject, long plExpiration)
    {
        if (coListeners == null)
            coCache.put (poKey,
                new CacheEntry<V>(
                    // if negative, change to non expiring
                    poObject, plExpiration < 0 ? -1 : plExpiration));
        else
        {
            CacheEntry<V> loEntry = new CacheEntry<V>(
                poObject, plExpiration < 0 ? -1 : plExpiration);

            // The put may evict other entries first, so their expiry events come before this ADDED
            // event.
            coCache.put (poKey, loEntry);

            // event "ADDED"
            fireAddedEvent (poKey, loEntry);
        }

        // Always true, because making room under the size limit never rejects the new entry.
        return true;
    }

    /**
     * The null literal resolves to the Date overload, since a long parameter cannot take null.
     */
    @Override
	public boolean add (K poKey, V poObject)
    {
        // no expiration
        return add (poKey, poObject, null);
    }

    @Override
	public void clear ()
    {
        if (coListeners == null)
            coCache.clear ();
        else
        {
            // Send event on each element
            synchronized (coCache)
            {
                Iterator<Map.Entry<K, CacheEntry<V>>> loIt = 
                    coCache.entrySet ().iterator ();

                while (loIt.hasNext())
                {
                    // Each entry is taken before it is removed. Every entry, expired or not, is
                    // reported as a removal.
                    Map.Entry<K, CacheEntry<V>> loEntry = loIt.next ();
                    loIt.remove ();
                    fireRemovedEvent (loEntry.getKey(), loEntry.getValue());
                }
            }
        }
    }

    @Override
	public V get (K poKey)
    {
        CacheEntry<V> loEntry = coCache.get (poKey);
        if (loEntry == null)
            return null;
        else
        {
            // check expiration
            if ((loEntry.clExpiration != -1) &&
                (System.currentTimeMillis() >= loEntry.clExpiration))
            {
                // Expired; Remove the entry
                if (coListeners == null)
                    coCache.remove (poKey);
                else
                {
                    // Remove with notification, only if the key still maps to this entry
                    synchronized (coCache)
                    {
                        if (coCache.get (poKey) == loEntry)
                        {
                            coCache.remove (poKey);
                            fireExpiredEvent (poKey, loEntry);
                        }
                    }
                }

                return null;
            }

            return loEntry.coObject;
        }
    }

    @Override
	public boolean isValid (K poKey)
    {
        // Uses the same expiry test as get(), but an expired entry is left in place and no event
        // is fired.
        CacheEntry<V> loEntry = coCache.get (poKey);
        if (loEntry == null)
            return false;
        else
        {
            // check validity (-1 means no expiration)
            if ((loEntry.clExpiration == -1) ||
                (System.currentTimeMillis() < loEntry.clExpiration))
                return true;
            else
                return false;
        }
    }

    @Override
	public void remove (K poKey)
    {
        // For an absent key, remove() returns null, and fireRemovedEvent skips null.
        if (coListeners == null)
            coCache.remove (poKey);
        else
            fireRemovedEvent (poKey, coCache.remove (poKey));
    }

    // ****************************************
    // * GENERATE EVENTS
    // ****************************************

    protected final void fireExpiredEvent (Object poKey, CacheEntry<V> poEntry)
    {
        // notify expiration
        fireEvent (new CacheEvent (this, poKey, poEntry.coObject,
                poEntry.clExpiration, CacheEvent.ENTRY_EXPIRED));
    }

    protected final void fireRemovedEvent (Object poKey, CacheEntry<V> poEntry)
    {
        // poEntry may be null if the element has already been removed
        // before the event is launched
        if (poEntry != null)
        {
            // notify removal
            fireEvent (new CacheEvent (this, poKey, poEntry.coObject,
                    poEntry.clExpiration, CacheEvent.ENTRY_REMOVED));
        }
    }

    protected final void fireAddedEvent (Object poKey, CacheEntry<V> poEntry)
    {
        // notify addition
        fireEvent (new CacheEvent (this, poKey, poEntry.coObject,
                poEntry.clExpiration, CacheEvent.ENTRY_ADDED));
    }

    private void fireEvent (CacheEvent poEvent)
    {
        // Listeners are called from last registered to first. Callers only invoke this when
        // coListeners was non-null; it may have been cleared since.
        List<CacheListener> loListeners = coListeners;
        for (int i = loListeners == null ? 0 : loListeners.size(); i-- > 0;)
        {
            loListeners.get (i).contentChanged (poEvent);
        }
    }
}
