package com.brasanix.vcore.util;

/**
 * <p>
 * An IntCollection is a collection of int values.
 * </p>
 */

public interface IntCollection {

	public boolean add(int i);

	public boolean addAll(IntCollection c);

	public void clear();

	public boolean contains(int i);

	public boolean containsAll(IntCollection c);

	public boolean isEmpty();

	public IntIterator iterator();

	public boolean remove(int i);

	public boolean removeAll(IntCollection c);

	public boolean retainAll(IntCollection c);

	public int size();

	public int[] toArray();

	/**
	 * IntArrayList fills paiDest when it holds size() elements and otherwise allocates a new one,
	 * so callers must use the returned array.
	 */
	public int[] toArray(int[] paiDest);
}
