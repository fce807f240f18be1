package com.brasanix.vcore.serial;

/**
 * Defines the standard capabilities of a binary object encoder.
 * 
 *
 */
public interface IBinaryObjectEncoder<T> extends IObjectEncoder<T> {
	
	/**
	 * Encodes raw bytes to the stream.
	 * 
	 * @param paoValue The value to be encoded as raw bytes
	 * @exception SerialException If there is a problem encoding this object
	 */
	public void encodeRaw(final byte[] paoValue) throws SerialException;
}
