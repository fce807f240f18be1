package com.brasanix.vcore.util;

import com.brasanix.vcore.xml.XMLSerializable;

import java.util.Collection;
import java.util.List;

/**
 * <p>
 * Implements a simple wrapper that delegates calls to a <code>ReadOnlyList</code> to an underlying, initial list.
 * </p>
 *
 */

public class ReadOnlyListWrapper<T> implements ReadOnlyList, XMLSerializable {

    /**
     * Holds the caller's list itself, not a copy, so later changes to that list show through this
     * wrapper.
     */
    private List<T> coInitialList;

    /**
     * Package-private. It leaves coInitialList null, so every method throws NullPointerException
     * until the field is filled.
     */
    ReadOnlyListWrapper() {
    }

    /**
     * <p>
     * Constructor.
     * </p>
     *
     * @param poInitialList the initial list.
     */
    
	public ReadOnlyListWrapper(final List<T> poInitialList) {
		coInitialList = poInitialList;
	}

	/**
	 * @see ReadOnlyList#contains(Object)
	 */
	
	@Override
	public boolean contains(final Object poObject) {
		return coInitialList.contains(poObject);
	}

	/**
	 * @see ReadOnlyList#containsAll(Collection)
	 */
	
	@Override
	public boolean containsAll(final Collection<?> poCollection) {
		return coInitialList.containsAll(poCollection);
	}

	/**
	 * @see ReadOnlyList#get(int)
	 */
	
	@Override
	public Object get(final int piIndex) {
		return coInitialList.get(piIndex);
	}

	/**
	 * @see ReadOnlyList#indexOf(Object)
	 */
	
	@Override
	public int indexOf(final Object poObject) {
		return coInitialList.indexOf(poObject);
	}

	/**
	 * @see ReadOnlyList#isEmpty()
	 */
	
	@Override
	public boolean isEmpty() {
		return coInitialList.isEmpty();
	}

	/**
	 * @see ReadOnlyList#lastIndexOf(Object)
	 */
	
	@Override
	public int lastIndexOf(final Object poObject) {
		return coInitialList.lastIndexOf(poObject);
	}

	/**
	 * @see ReadOnlyList#size()
	 */
	
	@Override
	public int size() {
		return coInitialList.size();
	}
}
