/*
 * Performs integer arithmetic for the operator instructions. compute takes the first value of the
 * lvalue, rvalue1 and rvalue2 properties, resolves both operands with getOperandValue, parses them
 * as ints, applies the operator and stores the text result through assignValue. execute runs the
 * base step and then processInstruction, where each operator subclass calls compute with its
 * symbol.
 */
package com.brasanix.ellidiss.entity.instruction.binaryOperator;

import com.brasanix.ellidiss.entity.Entity;
import com.brasanix.ellidiss.entity.IEntity;
import com.brasanix.ellidiss.entity.instruction.Instruction;
import com.brasanix.vcore.util.plugin.IPluginDescriptor;

import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.SAXException;

/**
 * The class which defines the "BinaryOperator" instruction
 * 
 */
public class InstructionBinaryOperator extends Instruction
{
	/**
	 * @param poDescriptor descriptor of the parent plugin
	 */
	public InstructionBinaryOperator( IPluginDescriptor poDescriptor )
	{
		super(poDescriptor);
	}

	/**
	 * <b>Overridden method.</b> This method processes the properties of all children
	 * 
	 * @throws NumberFormatException
	 * @throws SAXException
	 */
	@Override
	public void processProperties ()
		throws NumberFormatException, SAXException
			{
			for ( IEntity loEntity : coChildren )
				{
				loEntity.processProperties();
				}
	
	}
	
	/**
	 * @param pSoperator
	 */
	public void compute(String pSoperator)
		{
		final HashMap<String, ArrayList<String>> loProperties = getProperties();
		String lvalueStr = null;
		String rvalue1Str = null;
		String rvalue2Str = null;
		
		// All three properties must be present. An absent or empty list leaves its string null,
		// and the computation is then skipped.
		if (loProperties.containsKey("lvalue") && loProperties.containsKey("rvalue1") && loProperties.containsKey("rvalue2"))
		{
			ArrayList<String> values;
			
			values = loProperties.get("lvalue");
			if (values.size() > 0) lvalueStr = values.get(0);
			values = loProperties.get("rvalue1");
			if (values.size() > 0) rvalue1Str = values.get(0);
			values = loProperties.get("rvalue2");
			if (values.size() > 0) rvalue2Str = values.get(0);
		}
		if (lvalueStr != null  && rvalue1Str != null && rvalue2Str != null)
		{
			try
			{
				String rValue1 = getOperandValue(rvalue1Str);
				String rValue2 = getOperandValue(rvalue2Str);
				
				// A non-integer operand throws NumberFormatException, which is caught below, so
				// the lvalue keeps its old value.
				int liRvalue1 = Integer.parseInt(rValue1);
				int liRvalue2 = Integer.parseInt(rValue2);
				String lSResult = null;
				// int arithmetic wraps on overflow, so 2147483647 + 1 gives -2147483648. Division
				// truncates toward zero: -7 / 2 gives -3 and -7 % 2 gives -1.
				if ("+".equals(pSoperator)) lSResult = String.valueOf(liRvalue1 + liRvalue2);
				else if ("-".equals(pSoperator)) lSResult = String.valueOf(liRvalue1 - liRvalue2);
				else if ("*".equals(pSoperator)) lSResult = String.valueOf(liRvalue1 * liRvalue2);
				else if ("/".equals(pSoperator))
					{
					// A zero divisor stores the text "NaN" instead of raising ArithmeticException.
					if (liRvalue2 == 0) lSResult = "NaN";
					else lSResult = String.valueOf(liRvalue1 / liRvalue2);
					}
				else if ("%".equals(pSoperator))
					{
					if (liRvalue2 == 0) lSResult = "NaN";
					else lSResult = String.valueOf(liRvalue1 % liRvalue2);
					}
				assignValue(lvalueStr, lSResult);
			}
			catch (NumberFormatException nfe)
				{
				// do nothing => rien est calculé!
				}
		}
	}

	/**
	 * @param poEntity the entity on which this instruction is executed (unused) 
	 * @return 0
	 * @see com.brasanix.ellidiss.entity.instruction.Instruction#execute(com.brasanix.ellidiss.entity.Entity)
	 */
	@Override
	public double execute ( Entity poEntity )
		{
		super.execute(poEntity);
		// The parent is passed in, but the operator subclasses in this package ignore it and only
		// call compute.
		processInstruction(getParent());
		return 0;
		}

}
