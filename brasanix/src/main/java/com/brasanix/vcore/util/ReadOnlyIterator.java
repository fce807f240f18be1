package com.brasanix.vcore.util;

import java.util.Iterator;

/**
 * <p>
 * Provides a read-only wrapper around a <code>java.util.Iterator</code>.
 * </p>
 *
 */

public class ReadOnlyIterator<T> implements Iterator<T> {

	/**
	 * The caller's iterator is kept as given, so its collection can still change through other
	 * references.
	 */
	private final Iterator<T> coIterator;

	/**
	 * <p>
	 * Constructor.
	 * </p>
	 *
	 * @param poIterator the iterator to wrap.
	 */

	public ReadOnlyIterator(final Iterator<T> poIterator) {
		coIterator = poIterator;
	}

	/**
	 * <p>
	 * By implementing the <code>Iterator</code> interface, wraps the call to <code>hasNext()</code>.
	 * </p>
	 *
	 * @return true <=> the collection has more elements.
	 */
	
	@Override
	public boolean hasNext() {
		return coIterator.hasNext();
	}

	/**
	 * <p>
	 * By implementing the <code>Iterator</code> interface, wraps the call to <code>next()</code>.
	 * </p>
	 *
	 * @return the next element of the iteration.
	 */
	
	@Override
	public T next() {
		return coIterator.next();
	}

	/**
	 * <p>
	 * By implementing the <code>Iterator</code> interface allows the client to remove the last element returned by the iterator. The call is NOT wrapped as the iterator is READ-ONLY!
	 * </p>
	 */
	
	@Override
	public void remove() {
        // Always throws, so nothing can be removed through this wrapper. hasNext and next still
        // pass through.
        throw new UnsupportedOperationException();
	}
}
