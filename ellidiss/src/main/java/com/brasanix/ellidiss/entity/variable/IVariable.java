package com.brasanix.ellidiss.entity.variable;

/**
 * Extended interface of {@link Variable} for entity behavior.
 * 
 * 
 */
public interface IVariable //
{

	String getValue();

	void setValue(String pSValue);

	/**
	 * Restores the value given at load time. Variable falls back to "0" when no initial value was
	 * set.
	 */
	void setToInitialValue();

}
