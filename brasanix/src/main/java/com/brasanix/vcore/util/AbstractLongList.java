/*
 * Provides list behaviour for primitive long values on top of a subclass's get and size, with
 * search, equality, hashing, clearing and bulk insertion all built on the iterators defined here.
 * Writes go through set, add(int, long) and removeAt, and the first two reject every call unless a
 * subclass overrides them. The iterators read elements by index through get and compare ciModCount
 * with a copy taken at creation. A change made outside an iterator therefore makes its next access
 * throw ConcurrentModificationException, while changes made through the iterator refresh its copy.
 */
package com.brasanix.vcore.util;

import java.util.ConcurrentModificationException;
import java.util.NoSuchElementException;
import java.util.RandomAccess;

/**
 * A basic implementation of the {@link LongList} interface.
 */
public abstract class AbstractLongList extends AbstractLongCollection implements LongList {

  /**
   * Every iterator snapshots this counter when created and takes a new snapshot after its own
   * remove, set or add.
   */
  protected int ciModCount = 0;

  public boolean add(long i) {
    // Appends at index size(), so it throws UnsupportedOperationException unless add(int, long) is
    // overridden.
    add(size(), i);
    return true;
  }

  public abstract long get(int index);

  public long set(int index, long i) {
    throw new UnsupportedOperationException();
  }

  public void add(int index, long i) {
    throw new UnsupportedOperationException();
  }

  public boolean remove(long i) {
    throw new UnsupportedOperationException();
  }

  public int indexOf(long i) {
    LongListIterator loIt = listIterator();
    while (loIt.hasNext()) {
      if (i == loIt.next()) {
        // next has just moved the cursor past the match, so previousIndex gives the match's own
        // index.
        return loIt.previousIndex();
      }
    }
    return -1;
  }

  public int lastIndexOf(long i) {
    LongListIterator loIt = listIterator(size());
    while (loIt.hasPrevious()) {
      if (i == loIt.previous()) {
        // previous leaves the cursor on the match, so nextIndex is its index.
        return loIt.nextIndex();
      }
    }
    return -1;
  }

  public void clear() {
    removeRange(0, size());
  }

  public boolean addAll(int index, LongCollection c) {
    boolean modified = false;
    LongIterator loIt = c.iterator();
    while (loIt.hasNext()) {
      // Incrementing index keeps the inserted values in the collection's iteration order; modified
      // stays false only for an empty collection.
      add(index++, loIt.next());
      modified = true;
    }
    return modified;
  }

  public LongIterator iterator() {
    return new AbstractLongIterator();
  }

  public LongListIterator listIterator() {
    return listIterator(0);
  }

  public LongListIterator listIterator(final int index) {
    // size() itself is a valid start and gives an iterator positioned after the last element.
    if (index >= 0 && index <= size()) {
      return new AbstractLongListIterator(index);
    } else {
      throw new IndexOutOfBoundsException("Index: " + index);
    }
  }

  public LongList subList(final int fromIndex, final int toIndex) {
    // RandomAccess is only a marker interface, so this picks the sublist type from what the
    // concrete subclass declares.
    return (this instanceof RandomAccess) ? new RandomAccessLongSubList(this, fromIndex, toIndex) : new LongSubList(this, fromIndex, toIndex);
  }

  public boolean equals(final Object o) {
    if (o == this) {
      return true;
    }
    if (!(o instanceof LongList)) {
      return false;
    }
    final LongListIterator loIt1 = listIterator(), loIt2 = ((LongList) o).listIterator();
    while (loIt1.hasNext() && loIt2.hasNext()) {
      if (loIt1.next() != loIt2.next()) {
        return false;
      }
    }
    // The lists are equal only if both iterators run out together, so a list that is a prefix of
    // the other compares unequal.
    return !(loIt1.hasNext() || loIt2.hasNext());
  }

  public int hashCode() {
    int hashCode = 1;
    LongIterator i = iterator();
    while (i.hasNext()) {
      long liValue = i.next();
      // Mixes in the low and the high 32 bits of each value
      hashCode = 31 * hashCode + (int) (liValue & 0xFFFFFFFF);
      // For the single value 1L<<32 the low part is 0 and the high part 1, so the hash is
      // 31*(31*1+0)+1 = 962.
      hashCode = 31 * hashCode + (int) (liValue >> 32);
    }
    return hashCode;
  }

  protected void removeRange(int fromIndex, int toIndex) {
    LongListIterator loIt = listIterator(fromIndex);
    // Removes toIndex-fromIndex elements one by one at the same position, because each remove
    // after next pulls the cursor back onto fromIndex.
    for (int i = toIndex - fromIndex; i-- != 0; loIt.next(), loIt.remove()) {
      ;
    }
  }

  private class AbstractLongIterator implements LongIterator {
    /**
     * ciCursor is the index next will read; ciLastRet is the index last returned, or -1 when
     * nothing may be removed or set.
     */
    int ciCursor, ciLastRet, ciExpectedModCount;

    AbstractLongIterator() {
      ciCursor = 0;
      ciLastRet = -1;
      ciExpectedModCount = AbstractLongList.this.ciModCount;
    }

    public boolean hasNext() {
      return ciCursor != AbstractLongList.this.size();
    }

    public long next() {
      if (AbstractLongList.this.ciModCount != ciExpectedModCount) {
        throw new ConcurrentModificationException();
      }
      try {
        long liNext = AbstractLongList.this.get(ciCursor);
        ciLastRet = ciCursor++;
        return liNext;
      } catch (IndexOutOfBoundsException e) {
        // An out-of-range index counts as a concurrent change if the counter moved, and otherwise
        // as the end of the list.
        if (AbstractLongList.this.ciModCount != ciExpectedModCount) {
          throw new ConcurrentModificationException();
        }
        throw new NoSuchElementException();
      }
    }

    public void remove() {
      if (ciLastRet == -1) {
        throw new IllegalStateException();
      }
      if (AbstractLongList.this.ciModCount != ciExpectedModCount) {
        throw new ConcurrentModificationException();
      }
      try {
        AbstractLongList.this.removeAt(ciLastRet);
        // After next, the removed index lies before the cursor, so the cursor steps back; for
        // example, if next returned 2, the cursor goes from 3 to 2. After previous the two are
        // equal and the cursor stays.
        if (ciLastRet < ciCursor) {
          ciCursor--;
        }
        ciLastRet = -1;
        ciExpectedModCount = AbstractLongList.this.ciModCount;
      } catch (IndexOutOfBoundsException e) {
        throw new ConcurrentModificationException();
      }
    }
  }

  private class AbstractLongListIterator extends AbstractLongIterator implements LongListIterator {
    AbstractLongListIterator(int index) {
      super();
      ciCursor = index;
    }

    public boolean hasPrevious() {
      return ciCursor != 0;
    }

    public long previous() {
      if (AbstractLongList.this.ciModCount != ciExpectedModCount) {
        throw new ConcurrentModificationException();
      }
      try {
        int i = ciCursor - 1;
        long llPrevious = AbstractLongList.this.get(i);
        // Both point at the returned element, so a following remove leaves the cursor unchanged.
        ciCursor = ciLastRet = i;
        return llPrevious;
      } catch (IndexOutOfBoundsException e) {
        if (AbstractLongList.this.ciModCount != ciExpectedModCount) {
          throw new ConcurrentModificationException();
        }
        throw new NoSuchElementException();
      }
    }

    public int nextIndex() {
      return ciCursor;
    }

    public int previousIndex() {
      return ciCursor - 1;
    }

    public void set(long i) {
      if (ciLastRet == -1) {
        throw new IllegalStateException();
      }
      if (AbstractLongList.this.ciModCount != ciExpectedModCount) {
        throw new ConcurrentModificationException();
      }
      try {
        AbstractLongList.this.set(ciLastRet, i);
        // ciLastRet is kept, so set can be called repeatedly on the same element.
        ciExpectedModCount = AbstractLongList.this.ciModCount;
      } catch (IndexOutOfBoundsException e) {
        throw new ConcurrentModificationException();
      }
    }

    public void add(long i) {
      if (AbstractLongList.this.ciModCount != ciExpectedModCount) {
        throw new ConcurrentModificationException();
      }
      try {
        AbstractLongList.this.add(ciCursor++, i);
        // Resetting blocks remove or set until the next call to next or previous.
        ciLastRet = -1;
        ciExpectedModCount = AbstractLongList.this.ciModCount;
      } catch (IndexOutOfBoundsException e) {
        throw new ConcurrentModificationException();
      }
    }
  }
}
