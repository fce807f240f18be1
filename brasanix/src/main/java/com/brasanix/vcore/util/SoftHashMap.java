/*
 * Map whose values are held only through soft references, so the garbage collector may reclaim
 * them when memory runs low while the keys stay in an inner HashMap. Each stored value is wrapped
 * together with its key, and the wrapper is registered on one shared reference queue. Once a value
 * is cleared, its wrapper lands on that queue, and cleanMap drops the matching key. size, put,
 * remove and clear drain the queue before acting, and get drops a cleared entry when it meets one.
 * The entry set, its iterator and its entries are live views over the inner map that unwrap values
 * on read. No method here takes a lock.
 */
package com.brasanix.vcore.util;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class SoftHashMap<K,V> extends AbstractMap<K,V> {
	private class EntrySet extends AbstractSet<Map.Entry<K,V>> {
		EntrySet() {
		}

		@Override
		public Iterator<Map.Entry<K,V>> iterator() {
			return new EntryIterator();
		}

		@Override
		public boolean contains(final Object poObject) {
			if (!(poObject instanceof Map.Entry)) {
				return false;
			}
			final Map.Entry<K,V> loEntry = (Map.Entry<K,V>) poObject;
			// An entry counts as contained only if its key maps to a live value equal to the
			// entry's value; a key whose value was reclaimed gives false.
			final Object loValue = SoftHashMap.this.get(loEntry.getKey());
			if ((loValue != null) && loEntry.getValue().equals(loValue)) {
				return true;
			}
			return false;
		}

		@Override
		public boolean remove(final Object poObject) {
			if (!(poObject instanceof Map.Entry)) {
				return false;
			}
			// Removes by key alone, without comparing values, and returns false when the key is
			// absent or its value was already reclaimed.
			if (SoftHashMap.this.remove(((Map.Entry) poObject).getKey()) != null) {
				return true;
			}
			return false;
		}

		@Override
		public int size() {
			return SoftHashMap.this.size();
		}

		@Override
		public void clear() {
			SoftHashMap.this.clear();
		}
	}

	private class EntryIterator implements Iterator<Map.Entry<K,V>> {
		private final Iterator<Map.Entry<K,SoftReferenceValue>> coMapIterator;

		EntryIterator() {
			// Walks the inner map directly, so removal through this iterator deletes the inner
			// entry, and entries with cleared values are still visited.
			this.coMapIterator = SoftHashMap.this.coMap.entrySet().iterator();
		}

		public boolean hasNext() {
			return this.coMapIterator.hasNext();
		}

		public SoftEntry next() {
			return new SoftEntry(this.coMapIterator.next());
		}

		public void remove() {
			this.coMapIterator.remove();
		}
	}

	private class SoftEntry implements Map.Entry<K,V> {
		private final Map.Entry<K,SoftReferenceValue> coEntry;

		SoftEntry(final Map.Entry<K,SoftReferenceValue> poEntry) {
			this.coEntry = poEntry;
		}

		public K getKey() {
			return this.coEntry.getKey();
		}

		public V getValue() {
			// Gives null once the referent has been reclaimed, even though the key is still
			// listed.
			return this.coEntry.getValue().get();
		}

		public V setValue(final V poValue) {
			// Stores a fresh soft reference and returns the previous one's referent, which is null
			// if that referent had already been cleared.
			return this.coEntry.setValue(new SoftReferenceValue(this.coEntry.getKey(), poValue)).get();
		}
	}

	/**
	 * Carries its key because cleanMap only sees the reference taken off the queue and needs the
	 * key to delete the map entry.
	 */
	private class SoftReferenceValue extends SoftReference<V> {
		final K coKey;

		SoftReferenceValue(final K poKey, final V poValue) {
			super(poValue, SoftHashMap.this.coQueue);
			this.coKey = poKey;
		}
	}

	final HashMap<K,SoftReferenceValue>	coMap;

	final ReferenceQueue<V>				coQueue;

	public SoftHashMap() {
		this.coMap = new HashMap<K,SoftReferenceValue>();
		this.coQueue = new ReferenceQueue<V>();
	}

	public SoftHashMap(final int piInitialCapacity) {
		this.coMap = new HashMap<K,SoftReferenceValue>(piInitialCapacity);
		this.coQueue = new ReferenceQueue<V>();
	}

	public SoftHashMap(final int piInitialCapacity, final float pfLoadFactor) {
		this.coMap = new HashMap<K,SoftReferenceValue>(piInitialCapacity, pfLoadFactor);
		this.coQueue = new ReferenceQueue<V>();
	}

	public SoftHashMap(final Map<? extends K,? extends V> poMap) {
		this.coMap = new HashMap<K,SoftReferenceValue>();
		this.coQueue = new ReferenceQueue<V>();
		for (final Map.Entry<? extends K,? extends V> loEntry : poMap.entrySet()) {
			this.put(loEntry.getKey(), loEntry.getValue());
		}
	}

	@Override
	public V get(final Object poKey) {
		final SoftReferenceValue loReference = this.coMap.get(poKey);
		if (loReference != null) {
			final V loValue = loReference.get();
			// A cleared reference whose key is still mapped is removed here without waiting for
			// the queue; absent and reclaimed values both give null.
			if (loValue == null) {
				this.coMap.remove(poKey);
			} else {
				return loValue;
			}
		}
		return null;
	}

	@Override
	public int size() {
		// Values that are cleared but not yet queued are still counted.
		this.cleanMap();
		return this.coMap.size();
	}

	@Override
	public V put(final K poKey, final V poValue) {
		this.cleanMap();
		final SoftReferenceValue loValue = this.coMap.put(poKey, new SoftReferenceValue(poKey, poValue));
		if (loValue == null) {
			return null;
		}
		// Returns the replaced value, or null if there was none or it had been reclaimed.
		return loValue.get();
	}

	@Override
	public V remove(final Object poKey) {
		this.cleanMap();
		final SoftReferenceValue loRef = this.coMap.remove(poKey);
		if (loRef == null) {
			return null;
		}
		final V loValue = loRef.get();
		if (loValue == null) {
			return null;
		}
		return loValue;
	}

	@Override
	public void clear() {
		this.cleanMap();
		this.coMap.clear();
	}

	@Override
	public Set<Map.Entry<K,V>> entrySet() {
		return new EntrySet();
	}

	void cleanMap() {
		SoftReferenceValue loSoftValue;
		// poll does not block, so this drains only the references already queued and returns at
		// once when there are none.
		while ((loSoftValue = (SoftReferenceValue) this.coQueue.poll()) != null) {
			this.coMap.remove(loSoftValue.coKey);
		}
	}
}
