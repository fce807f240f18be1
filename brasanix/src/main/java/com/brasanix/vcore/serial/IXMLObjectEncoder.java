package com.brasanix.vcore.serial;

/**
 * Interface defined for encoding objects standard attributes in the XML format.
 * 
 *
 */
public interface IXMLObjectEncoder<T> extends IObjectEncoder<T> {
	
	/**
	 * Encodes a portion of bytes. This method doesn't make any assumptions about what is the charset used for the stream,
	 * thus the developer must send that information to the method in order to convert properly the byte data to the target
	 * charset that is being used.
	 * 
	 * @param paoValue The byte array to encode
	 * @param pSSourceCharset The charset of the byte data
	 * @throws SerialException In case encoding went wrong
	 */
	public void encode(final byte[] paoValue, final String pSSourceCharset) throws SerialException;

	/**
	 * Encodes a portion of bytes. This method does assume that the chars that are conveyed by the byte representation can be
	 * converted to the current WRITER charset. If that assumption is false, then a managed exception would be thrown instead.
	 * 
	 * @param paoValue The value to encode
	 * @param piOffset The starting index of the encoding
	 * @param piLength The length of the data to encode
	 * @param pSSourceCharset The charset of the byte data
	 * @throws SerialException In case encoding went wrong
	 */
	public void encode(final byte[] paoValue, final int piOffset, final int piLength, final String pSSourceCharset) throws SerialException;

	/**
	 * Encodes the value directly with the given trusted string, in case an XML content is being built directly on top of
	 * the underlying engine bypassing the vCore code. In that case, make sure that your XML code is correctly formed,
	 * also that this can handle the charset that your writer is using.
	 * 
	 * @param poValue The pre-processed String value to encode
	 * @throws SerialException If the value can't be successfully protected to suit the XML format
	 */
	public void encodeRaw(final CharSequence poValue) throws SerialException;
}
