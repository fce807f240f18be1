package com.brasanix.vcore.util;

import java.util.Enumeration;
import java.util.Iterator;

/**
 * 
 * Use for connection iterator API to legacy enumeration API
 */
public class IteratorToEnumerationAdapter<T> implements Enumeration<T>
{
  private final Iterator<T> coIterator;

  /**
   * Create an enumeration from the parameter
   * @param poReference iterator
   */
  public IteratorToEnumerationAdapter(Iterator<T> poReference)
  {
    coIterator = poReference;
  }

  /* 
   * @see java.util.Enumeration#hasMoreElements()
   */
  public boolean hasMoreElements()
  {
    return coIterator.hasNext();
  }

  /* 
   * @see java.util.Enumeration#nextElement()
   */
  public T nextElement()
  {
    return coIterator.next();
  }
}
