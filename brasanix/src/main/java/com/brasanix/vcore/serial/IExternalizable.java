package com.brasanix.vcore.serial;

/**
 * Exchange type for classes using social serialization, without being explicit (i.e. very few or no annotations). The
 * code determines what to send to an external destination that can know about this object, and what to build back when
 * the external data is received.
 * 
 *
 */
public interface IExternalizable extends ISerializable {
	
	/**
	 * Encodes this object to a serial structure.
	 * 
	 * @param poEncoder The encoder object to use in order to do the work
	 * @exception SerialException If there is something wrong during serialization
	 */
	public void encode(final IObjectEncoder<?> poEncoder) throws SerialException;
	
	/**
	 * Performs the opposite action of {@link #encode(IObjectEncoder)}.
	 * 
	 * @param paoValue The data obtained from the stream
	 */
	public void decode(final Object paoValue);
}
