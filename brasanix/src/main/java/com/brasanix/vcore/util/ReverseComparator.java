package com.brasanix.vcore.util;

import java.util.Comparator;

/**
 * <p>
 * Reverse any natural ordering.
 * </p>
 *
 */


public class ReverseComparator<T extends Comparable<T>> implements Comparator<T> {
	/**
	 * @see java.util.Comparator#compare(Object, Object)
	 */

	@Override
	public int compare(final T poObject1, final T poObject2) {
		final int liResult = poObject1.compareTo(poObject2);
		// Negates the natural order, so larger values sort first.
		return -liResult;
	}
}
