/*
 * Declares what a code entity must support: setting itself up, taking in code from a list of
 * entities or from a parent code with parameters, computing and reporting execution time and
 * getWCET, holding and executing an instruction list, and registering listeners for code events.
 */
package com.brasanix.ellidiss.entity.code;

import com.brasanix.ellidiss.entity.IEntity;
import com.brasanix.ellidiss.entity.instruction.Instruction;

import java.util.ArrayList;
import java.util.HashMap;

public interface ICode
{
	public void initCode();
	public void insertCode( ArrayList< IEntity > poEntities );
	public void insertCode( Code poParentCode, Code poCode, ArrayList< String > poParameters );
	public void computeExecutionTime();
	public HashMap< String, String > getParametersMapping();
	public void executeInstruction();
	public void setVariableInstructionComputeExecutionTime( boolean pbVariable );
	public void setComputeExecutionTime( int piTime );
	public ArrayList< Instruction > getInstructions();
	public int getNbInstructions();
	public void addInstruction( Instruction poInstruction );
	public int getWCET();
	public String getName();
	
	/**
	 * Listeners added here implement ICodeEventListener and are handed each CodeEvent through
	 * onCodeEvent.
	 */
	public void addCodeEventListener( ICodeEventListener poListener );
	public void removeCodeEventListener( ICodeEventListener poListener );
}
