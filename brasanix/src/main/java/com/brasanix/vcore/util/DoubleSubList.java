/*
 * Presents the index range fromIndex to toIndex of an AbstractDoubleList as a list of its own.
 * Each access adds ciOffset to the index and delegates to the parent, so writes go straight
 * through to the parent. Most operations first compare the parent's ciModCount with the count
 * saved at the last change made through this view, and throw ConcurrentModificationException on a
 * mismatch. Structural changes made here re-save the parent's count, adjust ciSize and bump this
 * view's own ciModCount, which nested views and their iterators compare against.
 */
package com.brasanix.vcore.util;

import java.util.ConcurrentModificationException;
import java.util.NoSuchElementException;

class DoubleSubList extends AbstractDoubleList
{
  final AbstractDoubleList  coParentList;
  int                       ciOffset;
  int                       ciSize;
  /**
   * Parent ciModCount as of creation or of the last change made through this view; a structural
   * change made directly on the parent makes the two differ.
   */
  int                       ciExpectedModCount;

  DoubleSubList(AbstractDoubleList list, int fromIndex, int toIndex)
  {
    // Bounds are checked against the parent's current size; fromIndex equal to toIndex gives an
    // empty view.
    if (fromIndex < 0)
      throw new IndexOutOfBoundsException("fromIndex = " + fromIndex);
    if (toIndex > list.size())
      throw new IndexOutOfBoundsException("toIndex = " + toIndex);
    if (fromIndex > toIndex)
      throw new IllegalArgumentException("fromIndex(" + fromIndex
                                         + ") > toIndex(" + toIndex + ")");
    coParentList = list;
    ciOffset = fromIndex;
    ciSize = toIndex - fromIndex;
    ciExpectedModCount = coParentList.ciModCount;
  }

  public double set(int index, double pdValue)
  {
    rangeCheck(index);
    checkForComodification();
    // Replacing a value is not structural, so the saved count and ciSize stay as they are.
    return coParentList.set(index + ciOffset, pdValue);
  }

  public double get(int index)
  {
    rangeCheck(index);
    checkForComodification();
    return coParentList.get(index + ciOffset);
  }

  public int size()
  {
    checkForComodification();
    return ciSize;
  }

  public void add(int index, double pdValue)
  {
    // index may equal ciSize, which inserts right after the view's last element inside the parent.
    if (index < 0 || index > ciSize) throw new IndexOutOfBoundsException();
    checkForComodification();
    coParentList.add(index + ciOffset, pdValue);
    // Re-reading the parent count keeps this view valid after its own change, and ciModCount++
    // lets views and iterators made from this one detect it.
    ciExpectedModCount = coParentList.ciModCount;
    ciSize++;
    ciModCount++;
  }

  public double removeAt(int index)
  {
    rangeCheck(index);
    checkForComodification();
    double result = coParentList.removeAt(index + ciOffset);
    ciExpectedModCount = coParentList.ciModCount;
    ciSize--;
    ciModCount++;
    return result;
  }

  protected void removeRange(int fromIndex, int toIndex)
  {
    checkForComodification();
    coParentList.removeRange(fromIndex + ciOffset, toIndex + ciOffset);
    ciExpectedModCount = coParentList.ciModCount;
    ciSize -= (toIndex - fromIndex);
    ciModCount++;
  }

  public boolean addAll(DoubleCollection poCollection)
  {
    return addAll(ciSize, poCollection);
  }

  public boolean addAll(int index, DoubleCollection poCollection)
  {
    if (index < 0 || index > ciSize)
      throw new IndexOutOfBoundsException("Index: " + index + ", Size: "
                                          + ciSize);

    int liSize = poCollection.size();
    // An empty collection returns false before the comodification check and leaves every count
    // untouched.
    if (liSize == 0) return false;

    checkForComodification();
    coParentList.addAll(ciOffset + index, poCollection);
    ciExpectedModCount = coParentList.ciModCount;
    ciSize += liSize;
    ciModCount++;
    return true;
  }

  public DoubleIterator iterator()
  {
    return listIterator();
  }

  public DoubleListIterator listIterator(final int index)
  {
    checkForComodification();
    if (index < 0 || index > ciSize)
      throw new IndexOutOfBoundsException("Index:  " + index + ", Size: "
                                          + ciSize);

    return new DoubleListIterator()
    {
      // The parent iterator starts at the view index plus ciOffset, and nextIndex and
      // previousIndex subtract ciOffset again. With ciOffset 3 and ciSize 2, parent position 4
      // reads as 1, and hasNext stays true until position 5.
      private DoubleListIterator i = coParentList.listIterator(index
                                                               + ciOffset);

      public boolean hasNext()
      {
        if (nextIndex() < ciSize)
          return true;
        else
          return false;
      }

      public double next()
      {
        if (hasNext())
          return i.next();
        else
          throw new NoSuchElementException();
      }

      public boolean hasPrevious()
      {
        if (previousIndex() >= 0)
          return true;
        else
          return false;
      }

      public double previous()
      {
        if (hasPrevious())
          return i.previous();
        else
          throw new NoSuchElementException();
      }

      public int nextIndex()
      {
        return i.nextIndex() - ciOffset;
      }

      public int previousIndex()
      {
        return i.previousIndex() - ciOffset;
      }

      public void remove()
      {
        // Changes made through the iterator update the view's counts as removeAt and add do, so
        // later calls on the view do not throw.
        i.remove();
        ciExpectedModCount = coParentList.ciModCount;
        ciSize--;
        ciModCount++;
      }

      public void set(double pdValue)
      {
        i.set(pdValue);
      }

      public void add(double pdValue)
      {
        i.add(pdValue);
        ciExpectedModCount = coParentList.ciModCount;
        ciSize++;
        ciModCount++;
      }
    };
  }

  public DoubleList subList(int fromIndex, int toIndex)
  {
    // The nested view's parent is this view, so its indices pass through both offsets and it
    // checks against this view's ciModCount.
    return new DoubleSubList(this, fromIndex, toIndex);
  }

  private void rangeCheck(int index)
  {
    if (index < 0 || index >= ciSize)
      throw new IndexOutOfBoundsException("Index: " + index + ",Size: "
                                          + ciSize);
  }

  private void checkForComodification()
  {
    if (coParentList.ciModCount != ciExpectedModCount)
      throw new ConcurrentModificationException();
  }
}
