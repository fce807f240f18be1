package com.brasanix.vcore.util;

import java.util.Enumeration;
import java.util.Iterator;

/**
 * 
 * Use for connection legacy enumeration API to iterator API
 */
public class EnumerationToIteratorAdapter<T> implements Iterator<T>
{
  private final Enumeration<T> coEnumeration;

  /**
   * Create an iterator from the parameter
   * @param poReference enumeration
   */
  public EnumerationToIteratorAdapter(Enumeration<T> poReference)
  {
    coEnumeration = poReference;
  }

  /* 
   * @see java.util.Iterator#hasNext()
   */
  public boolean hasNext()
  {
    return coEnumeration.hasMoreElements();
  }

  /* 
   * @see java.util.Iterator#next()
   */
  public T next()
  {
    // Once the enumeration is exhausted, nextElement throws NoSuchElementException, as
    // Iterator.next requires.
    return coEnumeration.nextElement();
  }

  /* 
   * @see java.util.Iterator#remove()
   */
  public void remove()
  {
    // Enumeration offers no way to remove an element.
    throw new UnsupportedOperationException();
  }
}
