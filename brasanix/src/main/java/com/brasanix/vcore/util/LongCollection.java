/*
 * Declares the operations of a collection of primitive long values, mirroring java.util.Collection
 * without boxing: adding, removing, bulk set operations, iteration and copying out as a long
 * array.
 */
package com.brasanix.vcore.util;

/**
 * <p>
 * An LongCollection is a collection of long values.
 * </p>
 */

public interface LongCollection {

	public boolean add(long i);

	public boolean addAll(LongCollection c);

	public void clear();

	public boolean contains(long i);

	public boolean containsAll(LongCollection c);

	public boolean isEmpty();

	public LongIterator iterator();

	public boolean remove(long i);

	public boolean removeAll(LongCollection c);

	public boolean retainAll(LongCollection c);

	public int size();

	public long[] toArray();

	public long[] toArray(long[] palDest);
}
