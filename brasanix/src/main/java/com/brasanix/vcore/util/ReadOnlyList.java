package com.brasanix.vcore.util;

import java.util.Collection;

/**
 * <p>
 * Defines a read-only list that cannot be manipulated in any way.
 * </p>
 *
 */

public interface ReadOnlyList {

	/**
	 * @param poObject the element to test the containment of.
	 * @return true <=> the list contains the object.
	 * @see List#contains(Object)
	 */

	public boolean contains(final Object poObject);

	/**
	 * @param poCollection the collection of elements to check containment for.
	 * @return true <=> all elements within the collection are contained within the list.
	 * @see List#containsAll(Collection)
	 */

	public boolean containsAll(final Collection<?> poCollection);

	/**
	 * @param piIndex the index to retrieve from.
	 * @return the object @ piIndex.
	 * @see List#get(int)
	 */

	public Object get(final int piIndex);

	/**
	 * @param poObject an object to check for containment.
	 * @return the index at which the first occurrence of poObject is found.
	 * @see List#indexOf(Object)
	 */

	public int indexOf(final Object poObject);

	/**
	 * @return true <=> the list is empty.
	 * @see List#isEmpty()
	 */

	public boolean isEmpty();

	/**
	 * @param poObject an object to check for containment.
	 * @return the index at which the last occurrence of poObject is found.
	 * @see List#lastIndexOf(Object)
	 */

	public int lastIndexOf(final Object poObject);

	/**
	 * @return the size of this list.
	 * @see List#size()
	 */

	public int size();
}
