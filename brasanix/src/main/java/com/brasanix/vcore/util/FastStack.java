package com.brasanix.vcore.util;

import java.lang.reflect.Array;
import java.util.EmptyStackException;

//----------------------------------------------------------------------------------------
/**
 * <p> A simple array based stack. Only the stack operations are provided, to keep
 *     the pop() and push() operations fast.</p>
 */
public class FastStack<T>
{
  //---------------------------------------------------------------------------------------
  /**
   * <p> Instanciate an empty stack of default size (10).</p>
   */
  public FastStack()
  {
    this (10);
  }

  //---------------------------------------------------------------------------------------
  /**
   * <p> Instanciate an empty stack of specified size.</p>
   *
   * @param  piInitialCapacity  The initial capacity.
   */
  public FastStack(int piInitialCapacity)
  {
    // Unchecked cast: the runtime type of the array is Object[], so it must never be handed out as
    // T[]. A negative capacity throws NegativeArraySizeException.
    this.caoStack = (T[]) new Object[piInitialCapacity];
    // -1 marks the empty stack, and ciTopIndex + 1 is always the size.
    this.ciTopIndex = -1;
  }

  //---------------------------------------------------------------------------------------
  /**
   * <p> Push the object on top of the stack.</p>
   *
   * @param  poObject  The object to be pushed in the stack.
   */
  public void push(T poObject)
  {
    int liLen;

    // When the last slot is in use, capacity doubles before the store, e.g. from 10 to 20.
    if (this.ciTopIndex == (this.caoStack.length - 1))
    {
      liLen = this.caoStack.length;
      Object[] laoNewArray = new Object[java.lang.Math.max(liLen * 2, 1)];
      System.arraycopy(this.caoStack, 0, laoNewArray, 0, liLen);
      this.caoStack = (T[]) laoNewArray;
    }
    this.caoStack[++this.ciTopIndex] = poObject;
  }
  
  /**
  * <p> Return true if the stack is empty.</p>
  */
  public boolean isEmpty()
  {
    if (ciTopIndex == -1) return (true);
    return (false);
  }

  /**
  * <p> Clear the stack (no release of memory)</p>
  */
  public void clear()
  {
    // Unlike pop, this leaves the old slots holding their references until later pushes overwrite
    // them.
    ciTopIndex = -1;
  }

  public int size()
  {
    return ciTopIndex + 1;
  }
  
  //---------------------------------------------------------------------------------------
  /**
   * <p> Pop the object out of the stack. Return the object.</p>
   *
   */
  public T pop()
  {
    if (this.ciTopIndex < 0) throw new EmptyStackException();
    T loObject;
    loObject = this.caoStack[this.ciTopIndex];
    // The slot is nulled so the stack no longer holds the popped object, and the index drops only
    // after the store.
    this.caoStack[this.ciTopIndex--] = null;
    return (loObject);
  }

  //---------------------------------------------------------------------------------------
  /**
   * <p> Return the object on top of the stack but doesn't pop the object out.</p>
   *
   * @return  The object that is on top of the stack.
   * @throws  EmptyStackException  If the stack is empty.
   */
  public T peek()
  {
    if (this.ciTopIndex < 0) throw new EmptyStackException();
    return (this.caoStack[this.ciTopIndex]);
  }

  //---------------------------------------------------------------------------------------
  /**
   * <p> Copy the stack content into an array, from the top of the stack to its bottom.</p>
   *
   * @return  The stack content in the form of an array of items.
   */
  public Object[] toArray(Object[] paoArray)
  {
    int liSize = this.ciTopIndex + 1;
    // An array that is too small is replaced by a new one of the same component type. A larger
    // array keeps its entries past the size untouched.
    if (paoArray.length < liSize)
    {
      paoArray = (Object[]) Array.newInstance(
                     paoArray.getClass().getComponentType(), liSize);
    }
    // Top first: after pushing a, b, c the array starts c, b, a.
    for (int i = liSize, j = 0; i-- > 0; j++)
    {
      paoArray[j] = this.caoStack[i];
    }
    return (paoArray);
  }

  //---------------------------------------------------------------------------------------
  /** The array that contains the stack elements */
  private T[] caoStack;
  /** The index of the top of the stack */
  private int ciTopIndex;
}
