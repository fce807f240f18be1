/*
 * Stores primitive ints in a growable array, with positional insert, remove and search, and with
 * forward and list iterators that detect changes made outside them. Every structural change bumps
 * the inherited ciModCount. Each iterator snapshots it at creation and compares it before next,
 * previous, remove, add and set; the iterator's own remove and add refresh the snapshot.
 * ensureCapacity grows the array to the requested minimum plus 10. Serialization writes the
 * capacity followed by the live elements.
 */
package com.brasanix.vcore.util;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ConcurrentModificationException;
import java.util.NoSuchElementException;
import java.util.RandomAccess;

/**
 * Growable array of primitive ints. Only the first ciSize slots of caiData hold elements, and the
 * rest is spare capacity.
 */
public class IntArrayList extends AbstractIntList
		implements IntList, RandomAccess, Cloneable, Serializable {
	/**
	 * Forward iterator over the outer list's live slots; cbIsValid requires a fresh next, or
	 * previous in the subclass, before each remove.
	 */
	private class IntArrayIterator implements IntIterator {

		protected boolean cbIsValid = false;
		protected int ciCursor = 0;
		/** Index of the element last returned by next() or previous(). */
		protected int ciLastRet;
		protected int ciExpectedModCount;

		IntArrayIterator() {
			// From here on, any change made other than through this iterator makes next and remove
			// throw ConcurrentModificationException.
			ciExpectedModCount = ciModCount;
		}

		public boolean hasNext() {
			if (ciCursor != ciSize) {
				return true;
			}
			return false;
		}

		public int next() {
			if (ciModCount != ciExpectedModCount) {
				throw new ConcurrentModificationException();
			}
			if (ciCursor >= ciSize) {
				throw new NoSuchElementException();
			}
			cbIsValid = true;

			// Records the index before advancing: with cursor 2 it returns caiData[2] and leaves
			// ciLastRet 2 and cursor 3.
			return caiData[ciLastRet = ciCursor++];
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
			// After next returned index 2 the cursor is 3; removeAt(2) shifts the old index 3 down
			// to 2, so the cursor moves back to 2 to return it next.
			ciCursor = ciLastRet;
			cbIsValid = false;
			// removeAt bumped ciModCount, so without this refresh the following call would throw.
			ciExpectedModCount = ciModCount;
		}
	}

	private class IntArrayListIterator extends IntArrayIterator implements IntListIterator {
		IntArrayListIterator(final int offset) {
			super();
			// The first next returns the element at offset and previous returns the one before it;
			// listIterator has already checked that 0 <= offset <= size.
			ciCursor = offset;
		}

		public void add(final int i) {
			if (ciModCount != ciExpectedModCount) {
				throw new ConcurrentModificationException();
			}

			// Inserts before the element that next would return and steps past the new one, so
			// next is unaffected and previous returns the new value.
			IntArrayList.this.add(ciCursor++, i);

			ciExpectedModCount = ciModCount;
			// ensureCapacity bumped the count; clearing cbIsValid makes set or remove right after
			// add throw IllegalStateException.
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

		public int previous() {
			if (ciModCount != ciExpectedModCount) {
				throw new ConcurrentModificationException();
			}
			if (ciCursor <= 0) {
				throw new NoSuchElementException();
			}
			cbIsValid = true;

			// Decrements first: cursor 3 returns caiData[2], and both cursor and ciLastRet become
			// 2.
			return caiData[ciLastRet = --ciCursor];
		}

		public int previousIndex() {
			return ciCursor - 1;
		}

		public void set(final int i) {
			if (!cbIsValid) {
				throw new IllegalStateException();
			}
			if (ciModCount != ciExpectedModCount) {
				throw new ConcurrentModificationException();
			}

			// Writes in place without touching ciModCount, so this and other open iterators stay
			// usable.
			IntArrayList.this.caiData[ciLastRet] = i;
		}

	}

	/**
	 * Backing store whose length is the capacity.
	 */
	int caiData[];

	/**
	 * Number of live elements, from 0 to caiData.length.
	 */
	int ciSize;

	public IntArrayList() {
		this(10);
	}

	public IntArrayList(final int piInitialCapacity) {
		super();
		if (piInitialCapacity < 0) {
			throw new IllegalArgumentException("Illegal Capacity: " + piInitialCapacity);
		}
		// Capacity 0 is allowed; the first add then asks for 1 and gets 11 slots.
		caiData = new int[piInitialCapacity];
	}

	public IntArrayList(final IntCollection poSource) {
		ciSize = poSource.size();
		// Leaves 10 spare slots; if ciSize + 10 overflows to a negative value, max falls back to
		// ciSize.
		final int max = java.lang.Math.max(ciSize + 10, ciSize);
		caiData = new int[max];
		// The returned array is ignored, so elements arrive only when poSource writes into caiData
		// itself, which it has room for.
		poSource.toArray(caiData);
	}

	public void add(final int index, final int i) {
		if (index > ciSize || index < 0) {
			throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + ciSize);
		}

		ensureCapacity(ciSize + 1); // Increments modCount!!
		// Shifts the slots from index to ciSize - 1 one place right; when appending at index ==
		// ciSize it copies nothing.
		System.arraycopy(caiData, index, caiData, index + 1, ciSize - index);
		caiData[index] = i;
		ciSize++;
	}

	public boolean add(final int i) {
		ensureCapacity(ciSize + 1);
		caiData[ciSize++] = i;
		return true;
	}

	public boolean addAll(final int index, final IntCollection c) {
		if (index > ciSize || index < 0) {
			throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + ciSize);
		}

		// The elements of c are copied before any shift, so inserting a list into itself reads its
		// original contents.
		final int[] laiData = c.toArray();
		final int liNumNew = laiData.length;
		if (liNumNew != 0) {
			ensureCapacity(ciSize + liNumNew); // Increments
			// modCount
			final int liNumMoved = ciSize - index;
			if (liNumMoved > 0) {
				System.arraycopy(caiData, index, caiData, index + liNumNew, liNumMoved);
			}
			System.arraycopy(laiData, 0, caiData, index, liNumNew);
			ciSize += liNumNew;
			return true;
		}
		return false;
	}

	public boolean addAll(final IntCollection c) {
		final int[] laiData = c.toArray();
		final int liNumNew = laiData.length;
		if (liNumNew != 0) {
			ensureCapacity(ciSize + liNumNew); // Increments
			// modCount
			System.arraycopy(laiData, 0, caiData, ciSize, liNumNew);
			ciSize += liNumNew;
			return true;
		}
		return false;
	}

	@Override
	public void clear() {
		// Capacity is kept, and old values remain in caiData beyond ciSize.
		ciModCount++;
		ciSize = 0;
	}

	@Override
	public Object clone() {
		try {
			final IntArrayList v = (IntArrayList) super.clone();
			// super.clone shares caiData, so it is replaced by a copy trimmed to ciSize, with no
			// spare capacity.
			v.caiData = new int[ciSize];
			System.arraycopy(caiData, 0, v.caiData, 0, ciSize);
			// Iterators of the original do not track the copy, which starts its own count.
			v.ciModCount = 0;
			return v;
		} catch (final CloneNotSupportedException e) {
			throw new InternalError();
		}
	}

	public boolean contains(final int i) {
		if (indexOf(i) >= 0) {
			return true;
		}
		return false;
	}

	public void ensureCapacity(final int piMinCapacity) {
		// Bumped even when no growth happens, so every add invalidates open iterators.
		ciModCount++;
		final int oldCapacity = caiData.length;
		if (piMinCapacity > oldCapacity) {
			final int oldData[] = caiData;
			// A full list of length 11 asked for 12 grows to 22; growth is linear, so repeated
			// small appends past capacity reallocate every 11 adds.
			final int newCapacity = piMinCapacity + 10;
			caiData = new int[newCapacity];
			// Copies only the live slots; the remaining new slots are zero.
			System.arraycopy(oldData, 0, caiData, 0, ciSize);
		}
	}

	public int get(final int index) {
		RangeCheck(index);
		return caiData[index];
	}

	@Override
	public int hashCode() {
		// Same order and formula as AbstractIntList.hashCode, so equal IntLists hash alike.
		int liHashCode = 1;
		for (int i = 0; i < ciSize; i++) {
			liHashCode = 31 * liHashCode + caiData[i];
		}
		return liHashCode;
	}

	public int indexOf(final int i) {
		for (int j = 0; j < ciSize; j++) {
			if (i == caiData[j]) {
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

	public IntIterator iterator() {
		return new IntArrayIterator();
	}

	public int lastIndexOf(final int i) {
		int j = ciSize;
		// Scans from ciSize - 1 down to 0; an empty list returns -1 at once.
		while (j-- > 0) {
			if (i == caiData[j]) {
				return j;
			}
		}
		return -1;
	}

	public IntListIterator listIterator() {
		return listIterator(0);
	}

	public IntListIterator listIterator(final int index) {
		if (index < 0 || index > size()) {
			throw new IndexOutOfBoundsException("Index: " + index);
		}
		return new IntArrayListIterator(index);
	}

	public int removeAt(final int index) {
		RangeCheck(index);

		ciModCount++;
		final int liOldValue = caiData[index];

		// Size 5, removing index 1 moves elements 2..4 to 1..3; removing the last element moves
		// none.
		final int liNumMoved = ciSize - index - 1;
		if (liNumMoved > 0) {
			System.arraycopy(caiData, index + 1, caiData, index, liNumMoved);
		}

		ciSize--;

		return liOldValue;
	}

	protected void removeRange(final int fromIndex, final int toIndex) {
		ciModCount++;
		// toIndex is exclusive: with size 6, the range [1,3) moves elements 3..5 to 1..3 and size
		// becomes 4. Callers must pass 0 <= fromIndex <= toIndex <= ciSize, since nothing here
		// checks them.
		final int liNumMoved = ciSize - toIndex;
		if (liNumMoved > 0) {
			System.arraycopy(caiData, toIndex, caiData, fromIndex, liNumMoved);
		}
		ciSize -= toIndex - fromIndex;
	}

	public boolean remove(final int i) {
		// Removes only the first occurrence of the value, with the same shift as removeAt.
		final int liIndex = indexOf(i);
		if (liIndex != -1) {
			ciModCount++;
			final int liNumLength = ciSize - liIndex - 1;
			if (liNumLength > 0) {
				System.arraycopy(caiData, liIndex + 1, caiData, liIndex, liNumLength);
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

	public int set(final int index, final int i) {
		RangeCheck(index);

		final int liOldValue = caiData[index];
		caiData[index] = i;
		return liOldValue;
	}

	public int size() {
		return ciSize;
	}

	public int[] toArray() {
		final int[] laiResult = new int[ciSize];
		System.arraycopy(caiData, 0, laiResult, 0, ciSize);
		return laiResult;
	}

	/**
	 * Returns paiDest itself when it is large enough, leaving its slots past ciSize untouched.
	 */
	public int[] toArray(int[] paiDest) {
		if (paiDest.length < ciSize) {
			paiDest = new int[ciSize];
		}
		System.arraycopy(caiData, 0, paiDest, 0, ciSize);
		return paiDest;
	}

	@Override
	public String toString() {
		final StringBuffer lSBuffer = new StringBuffer();
		lSBuffer.append('[');

		if (ciSize > 0) {
			lSBuffer.append(caiData[0]);

			for (int i = 1; i < ciSize; i++) {
				lSBuffer.append(", ").append(caiData[i]);
			}
		}

		lSBuffer.append(']');

		return lSBuffer.toString();
	}

	public void trimToSize() {
		ciModCount++;
		final int oldData[] = caiData;
		// Capacity becomes exactly ciSize; an empty list gets a zero-length array and its next add
		// grows it to 11.
		caiData = new int[ciSize];
		System.arraycopy(oldData, 0, caiData, 0, ciSize);
	}

	private void writeObject(final ObjectOutputStream s) throws IOException {
		s.defaultWriteObject();
		// Capacity is stored so readObject rebuilds an array of the same length; ciSize travels
		// with defaultWriteObject.
		s.writeInt(caiData.length);
		int i = ciSize;

		// Elements go out last to first, and readObject fills indices in the same descending
		// order, so positions match.
		while (i-- > 0) {
			s.writeInt(caiData[i]);
		}
	}

	private void readObject(final ObjectInputStream s) throws IOException, ClassNotFoundException {
		s.defaultReadObject();
		// ciSize is already restored by defaultReadObject when this array is sized.
		caiData = new int[s.readInt()];

		int i = ciSize;
		while (i-- > 0) {
			caiData[i] = s.readInt();
		}
	}
}
