package com.brasanix.ellidiss.entity.instruction;

import com.brasanix.ellidiss.entity.Entity;
import com.brasanix.ellidiss.entity.IEntity;
import com.brasanix.ellidiss.entity.code.Code;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;

import java.util.ArrayList;

/**
 * Class InstructionFor. Process a for code directly
 */
public class InstructionFor extends Instruction {

	/**
	 * Instantiates a new instruction for.
	 */
	public InstructionFor(IPluginDescriptor poDescriptor) {
		super(poDescriptor);
	}
	
	/**
	 * We insert directly a loop with repetition between for and max, or min and for
	 * according to what is defined in the model
	 * @see Instruction.processInstruction
	 */
	public void processInstruction(IEntity poCode) {
		// Nothing happens unless the caller passes a Code that has a "for" property.
		if (poCode instanceof Code) {
			Code loCode = (Code)poCode;
			ArrayList<String> loFor = getProperty("for");
			ArrayList<String> loMin = getProperty("min");
			ArrayList<String> loMax = getProperty("max");
			if (loFor != null && loFor.size() != 0) {
				int liForMin = 0;
				int liForMax = 0;
				// Check for the min and max value
				if (loMax != null && loMax.size() != 0) {
					try {
						// A non-numeric bound is read as a data port id. A port without a numeric
						// value leaves that bound at 0.
						liForMin = Integer.parseInt(loFor.get(0));
					}
					catch(java.lang.NumberFormatException e) {
						int liDataPortValue = this.getPortDataValue(loFor.get(0));
						if (liDataPortValue != Integer.MIN_VALUE)
							liForMin = liDataPortValue;
					}
					try {
						liForMax = Integer.parseInt(loMax.get(0));
					}
					catch(java.lang.NumberFormatException e) {
						int liDataPortValue = this.getPortDataValue(loMax.get(0));
						if (liDataPortValue != Integer.MIN_VALUE)
							liForMax = liDataPortValue;
					}
				}
				else {
					// Without "max", "for" is the max, counted from "min" or from 0.
					if (loMin != null && loMin.size() != 0) {
						try {
							liForMin = Integer.parseInt(loMin.get(0));
						}
						catch(java.lang.NumberFormatException e) {
							int liDataPortValue = this.getPortDataValue(loMin.get(0));
							if (liDataPortValue != Integer.MIN_VALUE)
								liForMin = liDataPortValue;
						}
					}
					try {
						liForMax = Integer.parseInt(loFor.get(0));
					}
					catch(java.lang.NumberFormatException e) {
						int liDataPortValue = this.getPortDataValue(loFor.get(0));
						if (liDataPortValue != Integer.MIN_VALUE)
							liForMax = liDataPortValue;
					}
				}
				// Apply a repetition loop with the two values given before
				loCode.insertForCode(this.getEntityChildren(), liForMin, liForMax);				
				
			}
		}
	}
	
	/**
	 * @see Instruction.execute
	 */
	public double execute(Entity poEntity) {
		super.execute(poEntity);
		this.processInstruction(this.getParent());
		return 0.0;
	}	
}
