package com.brasanix.ellidiss.entity.instruction;

/**
 * Interface IInstruction.
 */
public interface IInstruction {

	/** A constant code name, always the empty string (interface fields are static and final). */
	String cSCodeName = "";
	
	/**
	 * Sets the value.
	 *
	 * @param psValue the new value
	 */
	public void setValue(String psValue);
	
}
