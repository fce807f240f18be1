package com.brasanix.vcore.util;

import java.util.NoSuchElementException;

/**
 * First in, first out buffer of objects backed by a circular array.
 */

public class CircularBuffer
{
	/** This is the internal array which is used to hold the objects. */
	protected Object[] caoBuffer = null;

	/**
	 *  This pointer points to the next location for writing into the
	 *  internal buffer.
	 */
	protected int ciNextWriteIndex = 0;
	/**
	 *  This pointer points to the next location for reading from the
	 *  internal buffer.
	 */
	protected int ciNextReadIndex = 0;

	/**
	 *  Allows or disables the dynamic increase of the buffer size on request.
	 */
	protected final boolean cbVariableLength;

	/** Size of Circular Buffer */
	protected int ciSize;

	/**
	 *  Constructor method of the class of the class. Assigns all the member
	 *  variables to the preset values. This is a constructor for the class
	 *  which makes it possible for the buffer to grow in size dynamically
	 *  upto the maximum limit of 1024 objects.
	 */
	public CircularBuffer()
	{
		// -1 is the marker for the growable mode. That mode already starts at 1024 slots and
		// growth is capped at 1024, so the 1025th add throws BufferOverflowException.
		this(-1);
	}

	/**
	 *  Constructor method of the class. Assigns all the member variables to the
	 * preset values.
	 *
	 * @param piInternalSize int
	 */
	public CircularBuffer(int piInternalSize)
	{
		// this allows a dynamic extension of the buffer size on a need basis.
		if(piInternalSize == -1)
		{
			this.cbVariableLength = true;
			this.caoBuffer = new Object[1024];
		}
		else
		{
			this.cbVariableLength = false;
			// A size of 0 makes every add throw BufferOverflowException. A negative size other
			// than -1 throws NegativeArraySizeException here.
			this.caoBuffer = new Object[piInternalSize];
		}
		this.ciNextReadIndex = 0;
		this.ciNextWriteIndex = 0;
	}

/**
 * Removes all the objects of the buffer.
 */
	public void clear()
	{	ciNextReadIndex = 0;
		ciNextWriteIndex = 0;
		ciSize = 0;
	}	


	/**
	 *  This method is used to query the buffer for the number of objects that
	 *  are present in it. As such, the amount of valid data present in the
	 *  internal buffer is [iWriteIndex, iReadIndex], taking into account the
	 *  wraparounds.
	 *
	 * @return           The available value
	 */
	public int available()
	{
		return ciSize;
	}

	/**
	 * This method is used to check if the Circular Buffer is supposed to be empty.
	 *
	 * @return           The empty status.
	 */
	public boolean isEmpty()
	{	if(available() == 0)
		{	return true;
		}
		return false;
	}

	/**
	 *  This method is used to get a object from the buffer. The object is read
	 *  from the current location of the read index pointer.
	 *
	 * @return    The object.
	 */
	public Object get()
	{
		Object loObj;
		// An empty buffer throws instead of returning null, so a stored null stays distinguishable
		// from "nothing to read".
		if(ciSize == 0)
		{
			throw new NoSuchElementException();
		}
		loObj = caoBuffer[ciNextReadIndex];
		// this is done to allow garbage collection.
		caoBuffer[ciNextReadIndex] = null;
		// Wraps the index, for example length 4 and index 3 give 0.
		ciNextReadIndex = (ciNextReadIndex + 1) % caoBuffer.length;
		ciSize--;
		return loObj;
	}

	/**
	 *  This method is used to add a object to the buffer. A object is added to
	 *  the buffer at the current location of the write index pointer.
	 *
	 * @param poObject object to add.
	 */
	public void add(Object poObject)
	{
		/*
		 *  first check if the buffer array has enough room to store this new incoming
		 *  data. If the situation is like this, then double the size of the internal
		 *  buffer array or up to the limit of 1024, whichever is less.
		 *  Need to take care of the situation wherein the internal array has wrapped round.
		 *  Each time the array is resized, the indices(iRead & iWrite) have to be reset.
		 */
		if(ciSize == caoBuffer.length)
		{
			// A fixed-size buffer never grows. A full one rejects the add and leaves its content
			// untouched.
			if(!cbVariableLength)
			{
				throw new BufferOverflowException();
			}
			Object laoNewArray[] = new Object[java.lang.Math.min(caoBuffer.length * 2, 1024)];
			// the size limit is reached, the buffer cannot grow any more
			if(laoNewArray.length <= caoBuffer.length)
			{
				throw new BufferOverflowException();
			}
			// When full, the write index equals the read index. The oldest elements run from the
			// read index to the end, then wrap to 0 up to the read index minus 1. Copying both
			// parts in that order puts the oldest element at 0. For example, length 4 with read
			// index 2 copies slots 2, 3, then 0, 1.
			int liSize = caoBuffer.length - ciNextReadIndex;
			if(liSize > 0)
			{
				System.arraycopy(caoBuffer, ciNextReadIndex, laoNewArray, 0, liSize);
			}
			if(ciNextReadIndex > 0)
			{
				// copy the wrapped part located at the beginning of the array
				System.arraycopy(caoBuffer, 0, laoNewArray, liSize, ciNextReadIndex);
			}
			ciNextReadIndex = 0;
			// After compaction the next write lands just after the last copied element.
			ciNextWriteIndex = ciSize;
			caoBuffer = laoNewArray;
		}
		caoBuffer[ciNextWriteIndex] = poObject;
		ciNextWriteIndex = (ciNextWriteIndex + 1) % caoBuffer.length;
		ciSize++;
	}

}
