/*
 * Keeps long values unboxed in a growable array, where ciSize counts the used slots at the front
 * of calData and the rest is spare capacity. Every structural change bumps the inherited
 * ciModCount, and both iterators compare it with a snapshot to fail fast. Capacity grows in steps
 * of ten beyond the request, and serialization writes only the used slots.
 */
package com.brasanix.vcore.util;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ConcurrentModificationException;
import java.util.NoSuchElementException;
import java.util.RandomAccess;

public class LongArrayList extends AbstractLongList
		implements LongList, RandomAccess, Cloneable, Serializable {
	/**
	 * Holds a cursor between elements. ciLastRet is the index of the last returned element, and
	 * cbIsValid allows at most one remove() or set() per next() or previous().
	 */
	private class LongArrayIterator implements LongIterator {

		protected boolean cbIsValid = false;
		protected int ciCursor = 0;
		/** Index of the element last returned by next() or previous(). */
		protected int ciLastRet;
		protected int ciExpectedModCount;

		LongArrayIterator() {
			// Snapshot of the list's modification count. Any change made outside this iterator
			// makes the next check throw.
			ciExpectedModCount = ciModCount;
		}

		public boolean hasNext() {
			if (ciCursor != ciSize) {
				return true;
			}
			return false;
		}

		public long next() {
			if (ciModCount != ciExpectedModCount) {
				throw new ConcurrentModificationException();
			}
			if (ciCursor >= ciSize) {
				throw new NoSuchElementException();
			}
			cbIsValid = true;

			return calData[ciLastRet = ciCursor++];
		}

		public void remove() {
			if (!cbIsValid) {
				throw new IllegalStateException();
			}

			if (ciModCount != ciExpectedModCount) {
				throw new ConcurrentModificationException();
			}

			// The cursor goes to the removed slot, where the element after it shifts.
			removeAt(ciLastRet);
			// After next() the cursor is ciLastRet + 1, so it moves back by one; after previous()
			// it already equals ciLastRet.
			ciCursor = ciLastRet;
			cbIsValid = false;
			ciExpectedModCount = ciModCount;
		}
	}

	private class LongArrayListIterator extends LongArrayIterator implements LongListIterator {
		LongArrayListIterator(final int offset) {
			super();
			ciCursor = offset;
		}

		public void add(final long i) {
			if (ciModCount != ciExpectedModCount) {
				throw new ConcurrentModificationException();
			}

			// Inserts at the cursor and then steps past the new value, so a following next()
			// returns the element that was after the cursor and previous() returns the new value.
			LongArrayList.this.add(ciCursor++, i);

			ciExpectedModCount = ciModCount;
			cbIsValid = false;
		}

		public boolean hasPrevious() {
			if (ciCursor != 0) {
				return true;
			}
			return false;
		}

		public int nextIndex() {
			return ciCursor;
		}

		public long previous() {
			if (ciModCount != ciExpectedModCount) {
				throw new ConcurrentModificationException();
			}
			if (ciCursor <= 0) {
				throw new NoSuchElementException();
			}
			cbIsValid = true;

			return calData[ciLastRet = --ciCursor];
		}

		public int previousIndex() {
			return ciCursor - 1;
		}

		public void set(final long i) {
			if (!cbIsValid) {
				throw new IllegalStateException();
			}
			if (ciModCount != ciExpectedModCount) {
				throw new ConcurrentModificationException();
			}

			// Writes directly into the array without bumping ciModCount, because the size stays
			// the same. cbIsValid stays true, so set() may be called repeatedly.
			LongArrayList.this.calData[ciLastRet] = i;
		}

	}

	long calData[];

	int ciSize;

	public LongArrayList() {
		this(10);
	}

	public LongArrayList(final int piInitialCapacity) {
		super();
		if (piInitialCapacity < 0) {
			throw new IllegalArgumentException("Illegal Capacity: " + piInitialCapacity);
		}
		calData = new long[piInitialCapacity];
	}

	public LongArrayList(final LongCollection poSource) {
		ciSize = poSource.size();
		// Leaves room for ten more adds before the array must grow.
		final int max = java.lang.Math.max(ciSize + 10, ciSize);
		calData = new long[max];
		poSource.toArray(calData);
	}

	public void add(final int index, final long i) {
		if (index > ciSize || index < 0) {
			throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + ciSize);
		}

		ensureCapacity(ciSize + 1); // Increments modCount!!
		// Moves the tail one slot to the right to open the gap at index. For index == ciSize
		// nothing moves.
		System.arraycopy(calData, index, calData, index + 1, ciSize - index);
		calData[index] = i;
		ciSize++;
	}

	public boolean add(final long i) {
		ensureCapacity(ciSize + 1);
		calData[ciSize++] = i;
		return true;
	}

	public boolean addAll(final int index, final LongCollection c) {
		if (index > ciSize || index < 0) {
			throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + ciSize);
		}

		// Takes a snapshot before anything is shifted, so adding a list to itself still inserts
		// its original contents.
		final long[] lalData = c.toArray();
		final int liNumNew = lalData.length;
		if (liNumNew != 0) {
			ensureCapacity(ciSize + liNumNew); // Increments
			// modCount
			final int liNumMoved = ciSize - index;
			if (liNumMoved > 0) {
				// Example: 3 new values at index 1 of a five-element list shift elements 1..4 to
				// 4..7.
				System.arraycopy(calData, index, calData, index + liNumNew, liNumMoved);
			}
			System.arraycopy(lalData, 0, calData, index, liNumNew);
			ciSize += liNumNew;
			return true;
		}
		return false;
	}

	public boolean addAll(final LongCollection c) {
		final long[] lalData = c.toArray();
		final int liNumNew = lalData.length;
		if (liNumNew != 0) {
			ensureCapacity(ciSize + liNumNew); // Increments
			// modCount
			System.arraycopy(lalData, 0, calData, ciSize, liNumNew);
			ciSize += liNumNew;
			return true;
		}
		return false;
	}

	@Override
	public void clear() {
		ciModCount++;
		// Leaves old values in the array; only the part below ciSize is ever read.
		ciSize = 0;
	}

	@Override
	public Object clone() {
		try {
			final LongArrayList v = (LongArrayList) super.clone();
			// The copy is trimmed to the size, and its fresh count of zero keeps it independent of
			// this list's iterators.
			v.calData = new long[ciSize];
			System.arraycopy(calData, 0, v.calData, 0, ciSize);
			v.ciModCount = 0;
			return v;
		} catch (final CloneNotSupportedException e) {
			throw new InternalError();
		}
	}

	public boolean contains(final long i) {
		if (indexOf(i) >= 0) {
			return true;
		}
		return false;
	}

	public void ensureCapacity(final int piMinCapacity) {
		// Counts as a change even when no growth happens. Callers such as add rely on this to
		// invalidate iterators.
		ciModCount++;
		final int oldCapacity = calData.length;
		if (piMinCapacity > oldCapacity) {
			final long oldData[] = calData;
			// Grows to the request plus ten, not by a factor. Example: a full capacity of 10 plus
			// one add gives 21.
			final int newCapacity = piMinCapacity + 10;
			calData = new long[newCapacity];
			System.arraycopy(oldData, 0, calData, 0, ciSize);
		}
	}

	public long get(final int index) {
		RangeCheck(index);
		return calData[index];
	}

	@Override
	public int hashCode() {
		int liHashCode = 1;
		int i = ciSize;
		while (i-- > 0) {
			// Walks from the last element to the first and mixes in the low 32 bits, then the high
			// 32 bits. Example: [5] gives 31*1+5 = 36, then 31*36+0 = 1116.
			liHashCode = 31 * liHashCode + (int) (calData[i] & 0xFFFFFFFFL);
			liHashCode = 31 * liHashCode + (int) (calData[i] >> 32);
		}
		return liHashCode;
	}

	public int indexOf(final long i) {
		for (int j = 0; j < ciSize; j++) {
			if (i == calData[j]) {
				return j;
			}
		}
		return -1;
	}

	public boolean isEmpty() {
		if (ciSize == 0) {
			return true;
		}
		return false;
	}

	public LongIterator iterator() {
		return new LongArrayIterator();
	}

	public int lastIndexOf(final long i) {
		int j = ciSize;
		while (j-- > 0) {
			if (i == calData[j]) {
				return j;
			}
		}
		return -1;
	}

	public LongListIterator listIterator() {
		return listIterator(0);
	}

	public LongListIterator listIterator(final int index) {
		if (index < 0 || index > size()) {
			throw new IndexOutOfBoundsException("Index: " + index);
		}
		return new LongArrayListIterator(index);
	}

	public long removeAt(final int index) {
		RangeCheck(index);

		ciModCount++;
		final long llOldValue = calData[index];

		// Count of elements after index that shift left by one; it is zero when the last element
		// is removed.
		final int liNumMoved = ciSize - index - 1;
		if (liNumMoved > 0) {
			System.arraycopy(calData, index + 1, calData, index, liNumMoved);
		}

		ciSize--;

		return llOldValue;
	}

	protected void removeRange(final int fromIndex, final int toIndex) {
		ciModCount++;
		// Does no bounds checks: it expects 0 <= fromIndex <= toIndex <= ciSize and closes the gap
		// by shifting the tail down.
		final int liNumMoved = ciSize - toIndex;
		if (liNumMoved > 0) {
			System.arraycopy(calData, toIndex, calData, fromIndex, liNumMoved);
		}
		ciSize -= toIndex - fromIndex;
	}

	public boolean remove(final long i) {
		// Only the first occurrence is removed.
		final int liIndex = indexOf(i);
		if (liIndex != -1) {
			ciModCount++;
			final int liNumLength = ciSize - liIndex - 1;
			if (liNumLength > 0) {
				System.arraycopy(calData, liIndex + 1, calData, liIndex, liNumLength);
			}

			ciSize--;

			return true;
		}
		return false;
	}

	/**
	 * Check if the given index is in range. If not, throw an appropriate runtime
	 * exception. This method does *not* check if the index is negative: It is
	 * always used immediately prior to an array access, which throws an
	 * ArrayIndexOutOfBoundsException if index is negative.
	 */
	private void RangeCheck(final int index) {
		if (index >= ciSize) {
			throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + ciSize);
		}
	}

	public long set(final int index, final long i) {
		RangeCheck(index);

		final long llOldValue = calData[index];
		calData[index] = i;
		return llOldValue;
	}

	public int size() {
		return ciSize;
	}

	public long[] toArray() {
		final long[] lalResult = new long[ciSize];
		System.arraycopy(calData, 0, lalResult, 0, ciSize);
		return lalResult;
	}

	public long[] toArray(long[] palDest) {
		if (palDest.length < ciSize) {
			// A destination that is large enough is filled in place, and its slots past ciSize are
			// left untouched.
			palDest = new long[ciSize];
		}
		System.arraycopy(calData, 0, palDest, 0, ciSize);
		return palDest;
	}

	@Override
	public String toString() {
		final StringBuffer lSBuffer = new StringBuffer();
		lSBuffer.append('[');

		if (ciSize > 0) {
			lSBuffer.append(calData[0]);

			for (int i = 1; i < ciSize; i++) {
				lSBuffer.append(", ").append(calData[i]);
			}
		}

		lSBuffer.append(']');

		return lSBuffer.toString();
	}

	public void trimToSize() {
		ciModCount++;
		final long oldData[] = calData;
		// Capacity becomes exactly the size, so the next add grows the array to ciSize + 11.
		calData = new long[ciSize];
		System.arraycopy(oldData, 0, calData, 0, ciSize);
	}

	private void writeObject(final ObjectOutputStream s) throws IOException {
		s.defaultWriteObject();
		// Writes the capacity and then only the used slots, last to first. ciSize itself goes out
		// through defaultWriteObject.
		s.writeInt(calData.length);
		int i = ciSize;

		while (i-- > 0) {
			s.writeLong(calData[i]);
		}
	}

	private void readObject(final ObjectInputStream s) throws IOException, ClassNotFoundException {
		s.defaultReadObject();
		calData = new long[s.readInt()];

		// ciSize has already been restored by defaultReadObject. Reading in the same last-to-first
		// order puts each value back at its own index.
		int i = ciSize;
		while (i-- > 0) {
			calData[i] = s.readLong();
		}
	}
}
