package com.brasanix.ellidiss.entity.instruction;

/**
 * Interface IInstruction.
 */
public interface IInstruction {

	/** The c s_ code name */
	String cSCodeName = "";
	
	/**
	 * Sets the value.
	 *
	 * @param psValue the new value
	 */
	public void setValue(String psValue);
	
}
