package com.brasanix.ellidiss.entity.instruction;

import com.brasanix.ellidiss.VirtualMachine;
import com.brasanix.ellidiss.entity.Entity;
import com.brasanix.ellidiss.entity.IEntity;
import com.brasanix.ellidiss.entity.code.ICode;
import com.brasanix.ellidiss.entity.port.dataPort.DataPort;
import com.brasanix.ellidiss.entity.port.dataPort.dataPortIn.DataPortIn;
import com.brasanix.ellidiss.entity.port.dataPort.dataPortOut.DataPortOut;
import com.brasanix.ellidiss.entity.port.eventPort.EventPort;
import com.brasanix.ellidiss.entity.port.eventPort.eventPortIn.EventDataPortIn;
import com.brasanix.ellidiss.entity.port.eventPort.eventPortOut.EventDataPortOut;
import com.brasanix.ellidiss.entity.port.eventPort.eventPortOut.RequireResource;
import com.brasanix.ellidiss.entity.resource.SimpleResource;
import com.brasanix.ellidiss.entity.thread.ExposedAnnotation;
import com.brasanix.ellidiss.entity.thread.SimpleThread;
import com.brasanix.ellidiss.entity.variable.IVariable;
import com.brasanix.ellidiss.entity.variable.Variable;
import com.brasanix.ellidiss.spi.PluginsRegistry;
import com.brasanix.vagent.IInternalData;
import com.brasanix.vagent.IRenderableObject;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;
import com.brasanix.vcore.xml.sax.ChainedHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Class Instruction.
 */
public class Instruction extends Entity implements IInternalData, IInstruction {

	/** The ci counter instruction. */
	public static int ciCounterInstruction = 0;
	
	/** The ci compute exectution time. */
	@ExposedAnnotation
	protected int ciComputeExecutionTime = -1;
	
	/** The ci compute exectution time min. */
	protected int ciComputeExecutionTimeMin = -1;
	
	/** The ci compute exectution time max. */
	protected int ciComputeExecutionTimeMax = -1;
	
	/** The cd duration */
	protected double cdDuration = 1.0;
	
	/**
	 * Instantiates a new instruction.
	 */
	public Instruction(IPluginDescriptor poDescriptor) {
		super(poDescriptor);
		// The counter is static and shared by every instruction type, and nothing here resets it.
		// For example, the third instruction built gets the default name "instruction_3".
		Instruction.ciCounterInstruction++;
		this.cSDefaultName = new StringBuilder("instruction_")
				.append(Instruction.ciCounterInstruction).toString();
	}

	// IInstruction
	/**
	 * Sets the value.
	 *
	 * @param psValue the new value
	 */
	public void setValue(String psValue) {
		
	}
	
	
	// Instruction
	/**
	 * Gets the compute execution time.
	 */
	public int getComputeExecutionTime() {
		return this.ciComputeExecutionTime;
	}
	
	/**
	 * Sets the compute execution time.
	 */
	public void setComputeExecutionTime(int piComputeExecutionTime) {
		this.ciComputeExecutionTime = piComputeExecutionTime;
	}
	
	/**
	 * Gets the minimum compute execution time.
	 */
	public int getComputeExecutionTimeMin() {
		return this.ciComputeExecutionTimeMin;
	}
	
	/**
	 * Sets the minimum compute execution time.
	 */
	public void setComputeExecutionTimeMin(int piComputeExecutionTimeMin) {
		this.ciComputeExecutionTimeMin = piComputeExecutionTimeMin;
	}
	
	/**
	 * Gets the maximum compute execution time.
	 */
	public int getComputeExecutionTimeMax() {
		return this.ciComputeExecutionTimeMax;
	}
	
	/**
	 * Sets the maximum compute execution time.
	 */
	public void setComputeExecutionTimeMax(int piComputeExecutionTimeMax) {
		this.ciComputeExecutionTimeMax = piComputeExecutionTimeMax;
	}
	
	/**
	 * Tells whether both a minimum and a maximum compute execution time are set.
	 */
	public boolean hasVariableComputation(){
		// -1 means "not set" for both bounds. Computation is variable only when both the minimum
		// and the maximum are set.
		if (this.ciComputeExecutionTimeMin != -1 && this.ciComputeExecutionTimeMax !=-1)
			return true;
		else
			return false;
	}
	
	/**
	 * Gets the duration.
	 */
	public double getDuration() {
		return this.cdDuration;
	}
	
	/**
	 * Find thread parent.
	 *
	 * @return the simple thread
	 */
	public SimpleThread findThreadParent(){
		// Walks up the parent chain and returns the nearest SimpleThread ancestor. Returns null
		// when there is none.
		IEntity loParent = this.getParent();
		SimpleThread loThread = null;
		while (loParent != null) {
			if (loParent instanceof SimpleThread) {				
				loThread = (SimpleThread)loParent;
				break;
			}
			loParent = loParent.getParent();
		}
		return loThread;		
	}
	
	
	/**
	 * Lock resource.
	 *
	 * @param psResourceId the ps resource id
	 * @return true, if successful
	 */
	protected boolean lockResource(String psResourceId) {
		// Returns false when the id is not a SimpleResource or no enclosing thread exists. The
		// lock owner is the enclosing thread, not this instruction.
		if (getEntity(psResourceId) != null && getEntity(psResourceId) instanceof SimpleResource) {
			SimpleResource loResource = (SimpleResource)getEntity(psResourceId);
			IEntity poLocker = this.findThreadParent();
			if (poLocker != null) {
				return loResource.lock(poLocker);
			}
		}
		return false;
	}
	
	
	/**
	 * Unlock resource.
	 *
	 * @param psResourceId the ps resource id
	 * @return true, if successful
	 */
	protected boolean unlockResource(String psResourceId) {
		// Unlocking is done on behalf of the enclosing thread, so it must be the same thread that
		// took the lock.
		if (getEntity(psResourceId) != null && getEntity(psResourceId) instanceof SimpleResource) {
			SimpleResource loResource = (SimpleResource)getEntity(psResourceId);
			IEntity poLocker = this.findThreadParent();
			if (poLocker != null) {
				return loResource.unlock(poLocker);
			}
		}
		return false;
	}
			
	/**
	 * Process instruction.
	 *
	 * @param poCode the po code
	 */
	@SuppressWarnings("unused")
	public void processInstruction(IEntity poCode) {
		
	}
	
	/**
	 * Returns an integer value about input data port
	 * 
	 * @param pSDataPortName The data port ID
	 * @return An integer value
	 */
	public int getPortDataValue(String pSDataPortName) {
		// The port must be a direct child of a SimpleThread. Only the first stored value is read,
		// and it is not removed from the list.
		IEntity loEntity = findEntityById(pSDataPortName);
		if (loEntity != null && loEntity.getParent() != null && loEntity.getParent() instanceof SimpleThread) {
			SimpleThread loThread  = (SimpleThread)loEntity.getParent();
			LinkedList<String> loValues = loThread.getStoredPortInValue(loEntity.getId());
			if (loValues.size() != 0) {
				String lSValue = loValues.getFirst();
				int liValue = 0;
				try {
					liValue = Integer.parseInt(lSValue);
					return liValue;
				}
				catch(java.lang.NumberFormatException e) {
					// nothing... return min_value
				}
			}
		}
		// Integer.MIN_VALUE is the "no value" sentinel for an unknown port, no stored value or a
		// non-numeric value. A port that really holds Integer.MIN_VALUE cannot be told apart from
		// these cases.
		return Integer.MIN_VALUE;
	}
	
	/**
	 * Assign value.
	 *
	 * @param pSEntityId the ps entity id
	 * @param lSResult the result
	 */
	public void assignValue(String pSEntityId, String lSResult) {
		// Only the nearest ICode ancestor's parameter mapping is used. The loop stops at that
		// ICode even if its mapping is empty. For example, a formal name is rewritten to the id of
		// the actual entity.
		String lSEntityId = pSEntityId;
		IEntity parent = this.getParent();
		while(parent != null) {
			if (parent instanceof ICode) {
				// Get ICode parameter mapping if it exists
				ICode loParent = (ICode)parent;
				if (loParent.getParametersMapping().size() != 0) {
					if (loParent.getParametersMapping().containsKey(pSEntityId)) {
						lSEntityId = loParent.getParametersMapping().get(lSEntityId);
					}
				}
				break;
			}
			else
				parent = parent.getParent();
		}
		IEntity loEntity_lvalue = findEntityById(lSEntityId);
		// A null result or an unknown target makes the assignment do nothing.
		if (lSResult == null || loEntity_lvalue == null) {
			return;
		}
		// The first matching type wins. Ports are written through enable() rather than setValue().
		if (loEntity_lvalue instanceof IVariable) {
			((IVariable)loEntity_lvalue).setValue(lSResult);
		}
		else if (loEntity_lvalue instanceof RequireResource) {
			((RequireResource)loEntity_lvalue).setValue(lSResult);
		}
		else if (loEntity_lvalue instanceof DataPortOut) {
			((DataPortOut)loEntity_lvalue).enable(lSResult);
		}
		else if (loEntity_lvalue instanceof EventDataPortOut) {
			((EventDataPortOut)loEntity_lvalue).enable(lSResult);
		}
		else if (loEntity_lvalue instanceof DataPortIn) {
			((DataPortIn)loEntity_lvalue).enable(lSResult,null);
		}
		else if (loEntity_lvalue instanceof EventDataPortIn) {
			((EventDataPortIn)loEntity_lvalue).enable(lSResult, null);
		}
	}
	
	/**
	 * Gets the operand value which can be variable, data port or resource
	 *
	 * @param pSEntityvalue rvalue or lvalue
	 * @return the operand value
	 */
	public String getOperandValue(String pSEntityvalue) {
		// Resolves the operand through the nearest ICode's parameter mapping, the same way
		// assignValue does.
		String lSValue = pSEntityvalue;
		IEntity parent = this.getParent();
		while(parent != null) {
			if (parent instanceof ICode) {
				// Get ICode parameter mapping if it exists
				ICode loParent = (ICode)parent;
				if (loParent.getParametersMapping().size() != 0) {
					if (loParent.getParametersMapping().containsKey(pSEntityvalue)) {
						lSValue = loParent.getParametersMapping().get(pSEntityvalue);
					}
				}
				break;
			}
			else
				parent = parent.getParent();
		}

		IEntity loEntity_lvalue = findEntityById(lSValue);
		// An id that names no entity is returned as it is, so literal operands such as "5" pass
		// through unchanged.
		if (loEntity_lvalue == null) {
			return lSValue;
		}
		// Variable
		if (loEntity_lvalue instanceof Variable) {
			lSValue = ((Variable)loEntity_lvalue).getValue();
		}
		// RequireResource
		else if (loEntity_lvalue instanceof RequireResource) {
			lSValue = ((RequireResource)loEntity_lvalue).getValue();
		}
		// Data port or event port
		else if (loEntity_lvalue instanceof DataPort || loEntity_lvalue instanceof EventPort) {
			int liValue = this.getPortDataValue(loEntity_lvalue.getId());
			// A port without a numeric value leaves the resolved id string as the result.
			if (liValue != Integer.MIN_VALUE) {
				lSValue = String.valueOf(liValue);
			}
		}
		// Resource
		else if (loEntity_lvalue instanceof SimpleResource) {
			lSValue = ((SimpleResource)loEntity_lvalue).getValue();
		}
		return lSValue;
	}
	
	/**
	 * Returns a int value from a variable name
	 *
	 * @param pSEntityvalue the name of the variable
	 * @return the value
	 */
	public int getValue(String pSEntityvalue) {
		// Integer.MIN_VALUE is returned when the operand does not resolve to an integer.
		int liValue = Integer.MIN_VALUE;
		String lSValue = this.getOperandValue(pSEntityvalue);
		try {
			liValue = Integer.valueOf(lSValue);
		}
		catch(NumberFormatException e) {
			// Nothing... returns Integer.MIN_VALUE
		}	
		return liValue;
	}
	
	/**
	 * Executes the instruction.
	 */
	public double execute(Entity poEntity) {
		return 0.0;
	}	
	
	/**
	 * @see IEntity.start
	 */
	public void start() {
		
	}
	
	/**
	 * @see IEntity.stop
	 */
	public void stop() {
		
	}
	
	/**
	 * @see IEntity.processProperties
	 */
	public void processProperties() throws java.lang.NumberFormatException, SAXException {
		
		// Call processProperties for every children
		for (IEntity loEntity : this.coChildren) {
			// Children are processed first, so an exception from a child stops this instruction
			// before its own properties are read.
			loEntity.processProperties();				
		}
		
		HashMap<String, ArrayList<String>> loProperties = this.getProperties();
		ArrayList<String> loValues = null;
		Iterator<Map.Entry<String, ArrayList<String>>> it = loProperties.entrySet().iterator();
	    while (it.hasNext()) {
	        Map.Entry<String, ArrayList<String>> e = it.next();
	        loValues = e.getValue();
	        // Keys are compared case-insensitively, and the last value of a repeated property
	        // wins. For example, values ["2","5"] give 5.
	        if ("compute_execution_time".equals(e.getKey().toLowerCase())) {
	        	try {
					// A malformed integer is rethrown, so the properties after it in the map are
					// not read.
					this.ciComputeExecutionTime = Integer.parseInt(loValues.get(loValues.size()-1));
				}
				catch(java.lang.NumberFormatException ex) {
					throw ex;
				}	
				continue;
			}
	        if ("compute_execution_time_min".equals(e.getKey().toLowerCase())) {
	        	try {
					this.ciComputeExecutionTimeMin = Integer.parseInt(loValues.get(loValues.size()-1));
				}
				catch(java.lang.NumberFormatException ex) {
					throw ex;
				}	
				continue;
			}
	        if ("compute_execution_time_max".equals(e.getKey().toLowerCase())) {
	        	try {
					this.ciComputeExecutionTimeMax = Integer.parseInt(loValues.get(loValues.size()-1));
				}
				catch(java.lang.NumberFormatException ex) {
					throw ex;
				}
				continue;
			}
	        if ("duration".equals(e.getKey().toLowerCase())) {
	        	try {
					// Unlike the integer properties, a malformed duration falls back to 1.0
					// instead of throwing.
					this.cdDuration = Double.parseDouble(loValues.get(loValues.size()-1));
				}
				catch(java.lang.NumberFormatException ex) {
					this.cdDuration = 1.0;
				}	
				
			}
	    }
	    // The minimum and maximum must be set together or not at all. This is checked after the
	    // loop because map iteration order is not fixed.
	    if (this.ciComputeExecutionTimeMin != -1 && this.ciComputeExecutionTimeMax ==-1) {
	    	throw new java.lang.NumberFormatException("Compute_Execution_Time_Min must be accompagned with a Compute_Execution_Time_Max property : '"+getId()+"'");
		}
	    if (this.ciComputeExecutionTimeMax!= -1 && this.ciComputeExecutionTimeMin ==-1) {
	    	throw new java.lang.NumberFormatException("Compute_Execution_Time_Max must be accompagned with a Compute_Execution_Time_Min property : '"+getId()+"'");
		}
	    // Check if the code contains a variable computation
	    if (this.hasVariableComputation()) {
	    	IEntity loParent =getParent();
	    	// Only a direct ICode parent is told that a variable compute time exists.
	    	if (loParent instanceof ICode) {
	    		ICode loCode = (ICode)loParent;
	    		loCode.setVariableInstructionComputeExecutionTime(true);
	    	}
	    }	    
	}
	
	/**
	 * @see IEntity.clone
	 */
	public Instruction clone() {
		return null;
	}

	@Override
	public IRenderableObject createRenderable() {
		return new RenderableInstruction(this);
	}

	/**
	 * Retrieves the XML handler
	 * 
	 * @return The XML handler
	 */
	@Override
	public ChainedHandler fromXML() {
		return new InstructionHandler();
	}
	
	/**
	 * Class InstructionHandler.
	 */
	protected class InstructionHandler extends EntityHandler {
		
		/** The cb current node. */
		boolean cbCurrentNode = true;
		
		/** The co entity. */
		private IEntity coEntity;
		
		/**
		 * Instantiates a new instruction handler.
		 */
		protected InstructionHandler() {
			super();
		}

		/**
		 * Find and initialize a new EntityHandler during the XML parsing
		 * 
		 * @param psUri
		 *            The Uniform Resource Identifier
		 * @param psLocalName
		 *            The local name (without prefix), or the empty string if
		 *            Namespace processing is not being performed.
		 * @param pSName
		 *            The qualified name (with prefix), or the empty string if
		 *            qualified names are not available
		 * @param poAttributes
		 *            The attributes attached to the element.
		 */
		@Override
		public void startElement(String psUri, String psLocalName, String pSName, Attributes poAttributes) throws SAXException, NumberFormatException {
			if ("property".equals(pSName)) {
				String lSName = poAttributes.getValue("name");
				String lSValue = poAttributes.getValue("value");
				// Properties with a missing or empty name or value are not added.
				if (lSName != null && lSValue != null && !"".equals(lSName) && !"".equals(lSValue)) {
					Instruction.this.addProperty(lSName, lSValue);
				}
			}
			
			if ("entity".equals(pSName)) {
				// The first entity element describes this instruction itself. Later entity
				// elements are nested children created through the plugin registry.
				if (this.cbCurrentNode == true) {
					Instruction.this.cSName = poAttributes.getValue("name");
					if (Instruction.this.cSName == null) {
						Instruction.this.setDefaultName();
					}
					this.cbCurrentNode = false;
				} else {
					String lSType = poAttributes.getValue("type");
					if (lSType == null) {
						throw new SAXException("'entity' node : Attribute 'type' required.");
					}
					
					this.coEntity = PluginsRegistry.getInstance().newInstance(IEntity.class, lSType);
					if (this.coEntity == null) {
						throw new SAXException("Unknowed type or no plugin found for '" + lSType + "'");
					}
					startSubParse(this.coEntity.fromXML(), psUri, psLocalName, pSName, poAttributes);
					
					// The child is attached before it is registered, so a duplicate name throws
					// after the child is already added.
					Instruction.this.addEntity(this.coEntity);
					if (!VirtualMachine.getInstance().register(this.coEntity)) {
						throw new SAXException("InstructionHandler : '" + this.coEntity.getName() + "' already exists.");
					}
				}
			}
		}

		/**
		 * Terminate to read an element
		 * 
		 * @param psUri
		 *            The Uniform Resource Identifier
		 * @param psLocalName
		 *            The local name (without prefix), or the empty string if
		 *            Namespace processing is not being performed.
		 * @param pSName
		 *            The qualified name (with prefix), or the empty string if
		 *            qualified names are not available
		 */
		@Override
		public void endElement(String psUri, String psLocalName, String pSName) throws SAXException {
			// Any closing entity element received by this handler ends its document.
			if ("entity".equals(pSName)) {
				this.endDocument();
			}
		}

		/**
		 * @see vcore.xml.sax.ChainedHandler.endOfSubParse
		 */
		@Override
		protected void endOfSubParse(ChainedHandler poSubHandler) throws SAXException {

		}
	}
}
