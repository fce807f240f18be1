package com.brasanix.vcore.xml.sax;

import org.xml.sax.Locator;
import org.xml.sax.ext.Locator2;

/**
 * <p>
 * An instance of this class defines a locator for an XML parser managing includes.
 * </p>
 */
public class IncludeLocator implements Locator2 {

	// Data
	private final Locator coLocator;
	/**
	 * Only the file name is fixed here; line, column and identifiers are read live from the
	 * wrapped locator, so they change as parsing proceeds.
	 */
	private final String cSIncludeFile;

	/**
	 * Constructor receiving the main locator.
	 * 
	 * @param poRefLocator
	 *            Main SAX locator.
	 * @param pSFileName
	 *            Name of the included file.
	 */
	IncludeLocator(Locator poRefLocator, String pSFileName) {
		coLocator = poRefLocator;
		cSIncludeFile = pSFileName;
	}

	/**
	 * Return the column number for this locator.
	 */
	public int getColumnNumber() {
		return coLocator.getColumnNumber();
	}

	/**
	 * Return the line number for this locator.
	 */
	public int getLineNumber() {
		return coLocator.getLineNumber();
	}

	/**
	 * Returns the public identifier.
	 */
	public String getPublicId() {
		return coLocator.getPublicId();
	}

	/**
	 * Returns the system identifier.
	 */
	public String getSystemId() {
		return coLocator.getSystemId();
	}

	/**
	 * Gets the encoding.
	 */
	public String getEncoding() {
		// Encoding and version are available only when the wrapped locator also implements
		// Locator2; otherwise they are null.
		if (coLocator instanceof Locator2) {
			return ((Locator2) coLocator).getEncoding();
		}
		return null;
	}

	/**
	 * Gets the XML version.
	 */
	public String getXMLVersion() {
		if (coLocator instanceof Locator2) {
			return ((Locator2) coLocator).getXMLVersion();
		}
		return null;
	}

	/**
	 * Gets the filename of the included file.
	 */
	public String getFileName() {
		return cSIncludeFile;
	}

	/**
	 * Provides a string representation of the locator.
	 */
	public String toString() {
		// The output looks like "[conf.xml:12,5] ", with a trailing space. A null file name or a
		// -1 line or column becomes "?", for example "[?:?,?] ".
		StringBuffer lSMessage = new StringBuffer();
		// Start
		lSMessage.append("[");
		// File name
		String lSFile = getFileName();
		if (lSFile == null) {
			lSMessage.append("?");
		} else {
			lSMessage.append(lSFile);
		}
		lSMessage.append(":");
		// Line number
		if (getLineNumber() == -1) {
			lSMessage.append("?,");
		} else {
			lSMessage.append(getLineNumber()).append(",");
		}
		// Column number
		if (getColumnNumber() == -1) {
			lSMessage.append("?] ");
		} else {
			lSMessage.append(getColumnNumber()).append("] ");
		}
		return lSMessage.toString();
	}

}
