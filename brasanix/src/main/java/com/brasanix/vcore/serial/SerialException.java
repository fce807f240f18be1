package com.brasanix.vcore.serial;

/**
 * Exception launched in case something goes wrong during the encoding/decoding of an object using serialization
 * mechanisms (e.g. standard XML serialization is performed but there was an illegal character etc.).
 * 
 *
 */
public class SerialException extends Exception {

	/**
	 * Creates a new instance of SerialException.
	 */
	public SerialException() {
		// A checked exception, so every encoder and decoder method that throws it forces callers
		// to catch or declare it.
		super();
	}

	/**
	 * Creates a new instance of SerialException.
	 * 
	 * @param pSMessage The error message
	 * @param poCause The cause of this exception
	 */
	public SerialException(final String pSMessage, final Throwable poCause) {
	    // The cause stays reachable through getCause, alongside a custom message.
	    super(pSMessage, poCause);
	}
	
	/**
	 * Creates a new instance of SerialException.
	 * 
	 * @param pSMessage The error message
	 */
	public SerialException(final String pSMessage) {
	    super(pSMessage);
	}

	/**
	 * Creates a new instance of SerialException.
	 * 
	 * @param poCause The cause of this exception
	 */
	public SerialException(final Throwable poCause) {
	    // Without an explicit message, Throwable uses the cause's toString as the message.
	    super(poCause);
	}
}
