package com.brasanix.vcore.serial;

/**
 * Help describing the actual encoding of a byte datum.
 * 
 *
 */
public enum EByteEncoding {
	
	// --
	// ENUMERATION
	// --
	
	/** The typical, standard Base64 encoding. */
	BASE64("base64"),
	
	/** The byte data was encoded using Base64, then compressed using GZip. */
	BASE64_GZIPED("base64gziped"),
	
	/** The data  was encoded byte by byte to hexadecimal string. */
	BINARY_HEX("binhex");
	
	// --
	// ATTRIBUTES
	// --

	/** The code point ID that helps identifying an encoding. */
	private final String cSValue;
	
	// --
	// CONSTRUCTION
	// --
	
	/**
	 * Creates a new instance of EByteEncoding.
	 * @param pSValue The code point ID that helps identifying an encoding.
	 */
	private EByteEncoding(final String pSValue) {
		// Holds the textual identifier, which differs from the constant name, e.g. BINARY_HEX
		// carries "binhex".
		this.cSValue = pSValue;
	}

	// --
	// ACCESSORS
	// --

	/**
	 * Returns the code point ID identifying an encoding scheme.
	 * @return The code point ID that maps this encoding instance.
	 */
	public String getValue() {
		// Lookups by identifier must compare against this value and not name(), since
		// "BASE64_GZIPED" differs from "base64gziped".
		return this.cSValue;
	}
}
