package com.brasanix.vcore.util;

/**
 * Thrown when the buffer which uses this exception overflows.
 */
public class BufferOverflowException extends RuntimeException
{
    /**
     * Default constructor.
     */
    public BufferOverflowException() 
    {
    }

    /**
     * Simple constructor with standard message.
     * @param s the detail message.
     */
    public BufferOverflowException(String s)
    {
        // Unchecked, so buffer methods can throw it without declaring it.
        super(s);
    }
}
