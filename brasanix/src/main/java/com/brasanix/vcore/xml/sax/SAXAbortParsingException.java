package com.brasanix.vcore.xml.sax;

import org.xml.sax.SAXException;

/**
 * <p>
 * SAX parsing must be aborted voluntarily, this exception is thrown for this purpose only.
 * </p>
 */
public class SAXAbortParsingException extends SAXException {

	// Single instance
	private final static SAXAbortParsingException coSingleton = new SAXAbortParsingException();

	/**
	 * Method to throw a SAX aborting parsing exception.
	 * 
	 * @throws SAXException
	 *             thrown exception
	 */
	public static void abortParsing() throws SAXException {
		// The same instance is always thrown, so callers recognise it by reference. Its stack
		// trace therefore comes from class initialisation, not from the abort point.
		throw coSingleton;
	}

	/**
	 * Returns true only when the exception is an error (that is if we want a SAX exception but this is not the one).
	 */
	public static boolean isSAXError(SAXException peSAX) {
		// The private constructor means identity is the only test needed. Any other exception,
		// including null, counts as an error.
		if (coSingleton != peSAX) {
			return true;
		}
		return false;
	}

	/**
	 * Returns true when the exception is the one used to abort parsing.
	 */
	public static boolean isParsingAborted(SAXException peSAX) {
		if (coSingleton == peSAX) {
			return true;
		}
		return false;
	}

	/**
	 * Default constructor.
	 */
	private SAXAbortParsingException() {
		super("Regular parsing aborting mechanism");
	}

}
