package com.brasanix.ellidiss.entity.instruction;

import com.brasanix.ellidiss.entity.Entity;
import com.brasanix.ellidiss.entity.IEntity;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;

import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.SAXException;

/**
 * Assignment instruction
 *
 */
public class InstructionAssignment extends Instruction {
	
	/**
	 * Instantiates a new instruction assignment.
	 */
	public InstructionAssignment(IPluginDescriptor poDescriptor) {
		super(poDescriptor);
	}
	
	/**
	 * @see IEntity.processProperties
	 */
	public void processProperties() throws java.lang.NumberFormatException, SAXException {
		
		// Call processProperties for every children
		for (IEntity loEntity : this.coChildren) {
			// Only the children are processed. compute_execution_time, its min and max, and
			// duration are not read for assignments.
			loEntity.processProperties();				
		}
	}
	
	/**
	 * Process instruction.
	 *
	 * @param poCode the po code
	 */
	public void processInstruction(IEntity poCode) {
		// Read lvalue and rvalue from the properties
		HashMap<String, ArrayList<String>> loProperties = this.getProperties();
		// Only the first value of lvalue and rvalue is used. If either is missing, the assignment
		// does nothing.
		String lvalueStr = null, rvalueStr = null;
		ArrayList<String> values;
		if (loProperties.containsKey("lvalue") && loProperties.containsKey("rvalue")) {				
			values = loProperties.get("lvalue");
			if (values.size() > 0)
				lvalueStr = values.get(0);
				
			values = loProperties.get("rvalue");
			if (values.size() > 0)
				rvalueStr = values.get(0);
		}	
		if (lvalueStr == null || rvalueStr == null) {
			return;
		}
		// Get rvalue
	    String rValue = this.getOperandValue(rvalueStr);	    
	    // The rvalue is resolved to its current value first. The lvalue id is then resolved
	    // through the parameter mapping inside assignValue.
	    this.assignValue(lvalueStr, rValue);
			
	}
	
	/**
	 * This execute method is used by the instruction to process the assignment.
	 *
	 * @param poEntity the po entity
	 * @return the double
	 */
	public double execute(Entity poEntity) {
		// The base execute has no side effect and returns 0.0.
		super.execute(poEntity);
		this.processInstruction(this.getParent());
		return 0.0;
	}
	
}
