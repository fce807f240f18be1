package com.brasanix.ellidiss.entity.code;

import com.brasanix.ellidiss.entity.IEntity;
import com.brasanix.ellidiss.entity.instruction.Instruction;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Contract for a code unit that holds an ArrayList of Instruction objects and accepts
 * ICodeEventListener registrations; initialising the code, inserting entities or blocks, computing
 * execution time and executing instructions are all left to implementations.
 */
public interface ICode {
	
	/**
	 * initialize code
	 */
	public void initCode();

	/**
	 * insert list of entities into the code
	 * @param entities
	 */
	public void insertCode(ArrayList<IEntity> entities);
	
	/**
	 * insert code block into code
	 * @param block
	 * @param code
	 * @param args
	 */
	public void insertCode(IEntity block, Code code, ArrayList<String> args);

	/**
	 * compute execution time of the code
	 */
	public void computeExecutionTime();
	
	/**
	 * Both keys and values of the mapping are strings.
	 */
	public HashMap<String, String> getParametersMapping();

	/**
	 * execute the instruction
	 */
	public void executeInstruction();
	
	public void setVariableInstructionComputeExecutionTime(boolean b);
	
	public void setComputeExecutionTime(int computeExecutionTime);
	
	public ArrayList<Instruction> getInstructions();
	
	public int getNbInstructions();
	
	public void addInstruction(Instruction i);
	
	public int getWCET();

	public String getName();
	
	public void addCodeEventListener(ICodeEventListener listener);

	public void removeCodeEventListener(ICodeEventListener listener);
	
	public int getCounterInstruction();
	
	public void setCounterInstruction(int t);
	
}
