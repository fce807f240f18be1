package com.brasanix.ellidiss.entity.instruction;

import com.brasanix.ellidiss.entity.Entity;
import com.brasanix.ellidiss.entity.IEntity;
import com.brasanix.ellidiss.entity.code.Code;
import com.brasanix.ellidiss.entity.code.ICode;
import com.brasanix.ellidiss.entity.connection.Connection;
import com.brasanix.ellidiss.entity.port.eventPort.IEventPortListener;
import com.brasanix.ellidiss.entity.port.eventPort.eventPortIn.EventPortIn;
import com.brasanix.ellidiss.entity.port.eventPort.eventPortIn.ProvideSubProgram;
import com.brasanix.ellidiss.entity.port.eventPort.eventPortOut.EventPortOut;
import com.brasanix.ellidiss.entity.port.eventPort.eventPortOut.RequireSubProgram;
import com.brasanix.ellidiss.entity.thread.SimpleThread;
import com.brasanix.ellidiss.entity.thread.dispatchProtocol.EDispatchTransition;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Class InstructionCall. The properties are given by the thread code
 */
public class InstructionCall extends InstructionSend {

	/**
	 * Instantiates a new instruction call.
	 */
	public InstructionCall(IPluginDescriptor poDescriptor) {
		super(poDescriptor);
	}
	
	/**
	 * @see InstructionSend.processInstruction
	 */
	public void processInstruction(IEntity poCode) {
		// Nothing happens unless the caller passes a Code.
		if (poCode instanceof Code) {
			Code loCode = (Code)poCode;
			SimpleThread loThread = this.findThreadParent();
			if (loThread != null) {				
				// Find corresponding subprogram
				ArrayList<String> loSubProgram = getProperty("call");
				if (loSubProgram == null || loSubProgram.size() == 0) {
					// Nothing... no subprogram found
					return;
				}
				String lSSubProgram = loSubProgram.get(0);						
				HashMap<String, ICode> loCodes = loThread.getCodes();
				// Get the subcode concerned
				if (loCodes.containsKey(lSSubProgram)) {
					ICode loSubProgramCode = loCodes.get(lSSubProgram);
					loCode.insertCode((Code)this.getParent(), (Code)loSubProgramCode, this.coProperties.get("parameter"));
				}
				else {
					// Not a local subprogram: send through the event port of the require subprogram.
					super.processInstruction(poCode);
					
					// Block the thread if a connected provide subprogram is not asynchronous
					IEntity loEntityPort = getEntity(loThread.getId()+'.'+lSSubProgram);
					if (loEntityPort != null && loEntityPort instanceof RequireSubProgram) {
						// Get output event ports and associated connection					
						Object[] laoListeners = ((EventPortOut)loEntityPort).coEventPortListeners.getListenerList();
						// Retrieve the connection
						for (int i = laoListeners.length-2; i>=0; i-= 2) {
							if ( laoListeners[i]==IEventPortListener.class &&   laoListeners[i+1] instanceof Connection) {
								Connection loConnection = (Connection)   laoListeners[i+1];															
								for (EventPortIn loEventPortIn : loConnection.getDestinationsEvent()) {
									if (loEventPortIn instanceof ProvideSubProgram) {
										// Case of subprogram call sequence (async/sync)
										if (!"ASER".equals(((ProvideSubProgram)loEventPortIn).getSubprogramCallProtocol())) {
											loThread.setDispatchTransition(EDispatchTransition.TRANSITION_Block_due_to_call_subprogram);
										}										
									}								
								}								
							}
						}						
						return;
					}										
				}
			}
		}
	}
	
	/**
	 * @see Instruction.execute
	 */
	public double execute(Entity poEntity) {
		// InstructionSend.execute is not called. All the work happens in processInstruction.
		this.processInstruction(this.getParent());
		return 0.0;
	}	
}
