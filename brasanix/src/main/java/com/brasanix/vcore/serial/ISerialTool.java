package com.brasanix.vcore.serial;

/**
 * Tools that are part of the serial framework.
 * 
 *
 */
public interface ISerialTool {

	/**
	 * Sets a serial hint for this encoder.
	 * 
	 * @param poKey The key to associate with a value
	 * @param poValue The value associated with this encoder
	 */
	public void setSerialHint(final SerialHints.Key poKey, final Object poValue);
	
	/**
	 * Returns the hint value associated with this key.
	 * 
	 * @param poKey A hint key
	 * @return The hint value, or <code>null</code> if there isn't any for that key
	 */
	public Object getSerialHint(final SerialHints.Key poKey);

	/**
	 * Sets the serial hints of this encoder.
	 * 
	 * @param poHints The map of hints to be used with this encoder
	 */
	public void setSerialHints(final SerialHints poHints);

	/**
	 * Adds serial hints to this encoder.
	 * 
	 * @param poHints The map of hints to be added to this encoder
	 */
	public void addSerialHints(final SerialHints poHints);
}
