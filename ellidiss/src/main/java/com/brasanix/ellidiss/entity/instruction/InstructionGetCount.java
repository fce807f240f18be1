/*
 * Returns a count as the switch value: getSwitchValue takes the first "get_count" property,
 * prefixes it with the enclosing thread's id and a dot, and reads that in-port's count.
 */
package com.brasanix.ellidiss.entity.instruction;

import com.brasanix.ellidiss.entity.Entity;
import com.brasanix.ellidiss.entity.IEntity;
import com.brasanix.ellidiss.entity.port.dataPort.dataPortIn.DataPortIn;
import com.brasanix.ellidiss.entity.port.eventPort.eventPortIn.EventPortIn;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;

import java.util.ArrayList;

/**
 * Instruction to processing "get_count" property
 * 
 *
 */
public class InstructionGetCount extends InstructionSwitch {

	/**
	 * Instantiates a new instruction get count.
	 */
	public InstructionGetCount (IPluginDescriptor poDescriptor){
		super(poDescriptor);
	}
	
	/**
	 * @see InstructionSwitch.getSwitchValue
	 */
	public int getSwitchValue() {
		// Stays Integer.MIN_VALUE without the property, an enclosing thread or its id, or when the
		// entity is neither a DataPortIn nor an EventPortIn.
		int liSwitchValue = Integer.MIN_VALUE;
		ArrayList<String> switchData = this.getProperty("get_count");
		if (switchData != null && switchData.size() != 0) {
			IEntity loThread = this.findThreadParent();
			if (loThread != null) {
				String loThreadId = loThread.getId();
				if (loThreadId != null) {
					// Thread "t1" and property "p" give id "t1.p"; a missing entity fails both
					// instanceof tests.
					Entity loEntity = Entity.getEntity(loThreadId+'.'+switchData.get(0));
					if (loEntity instanceof DataPortIn) {
						DataPortIn loDataPortIn = (DataPortIn)loEntity;
						liSwitchValue = loDataPortIn.getCount();
					}
					else if (loEntity instanceof EventPortIn) {
						// An EventPortIn entity reports its own count.
						EventPortIn loEventPortIn = (EventPortIn)loEntity;
						liSwitchValue = loEventPortIn.getCount();
					}
				}
			}	
		}
		return liSwitchValue;
	}
}
