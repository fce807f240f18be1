/*
 * Parses an arithmetic expression once by recursive descent, then replays the resulting postfix
 * code in eval for each set of parameter values. The constructor runs loadExpr over a
 * DecodingContext, which collects the code, the distinct names, the constants and the deepest
 * stack reached, and then copies them into arrays. loadExpr, loadAddExpr, loadMultExpr and
 * loadIdent call down by precedence. A true return means the input is used up; it unwinds every
 * level, and each pending operator is still emitted on the way. Names are not checked at parse
 * time; eval reads each one from the map it is given.
 */
package com.brasanix.vcore.util;

import java.util.ArrayList;
import java.util.Map;

/**
 * Compiles an expression of numbers, names and + - * / into one-byte opcodes, with each PUSH and
 * CONST followed by two index bytes, high byte first. The result is evaluated on a double stack.
 */
public class ExprCalculator
{
  private static final byte  OPCODE_ADD = 0;
  private static final byte OPCODE_SUB = 1;
  private static final byte OPCODE_MULT = 2;
  private static final byte OPCODE_DIV = 3;
  private static final byte OPCODE_PUSH = 4;
  private static final byte OPCODE_CONST = 5;
  
  private final byte[] cayAsm;
  private final int ciStackSize;
  private final String[] caSLocals;
  private final double[] cadConst;

  public ExprCalculator(String pSExpression)
  {
    // An empty expression fails at the first character read, with ArrayIndexOutOfBoundsException.
    DecodingContext loContext = new DecodingContext(pSExpression.toCharArray());
    loadExpr(loContext);
    // The context lists are complete only after loadExpr returns, so the copies below must follow
    // it.
    ciStackSize = loContext.ciMaxStackSize;
    
    caSLocals = new String[loContext.coLocals.size()];
    loContext.coLocals.toArray(caSLocals);

    cadConst = new double[loContext.coConsts.size()];
    int constIndex = cadConst.length;
    while(constIndex-->0)
    {
      cadConst[constIndex]=loContext.coConsts.get(constIndex).doubleValue();
    }

    cayAsm = new byte[loContext.coAsm.size()];
    int asmIndex = cayAsm.length;
    while(asmIndex-->0)
    {
      cayAsm[asmIndex]=loContext.coAsm.get(asmIndex).byteValue();
    }
  }
  
  private boolean loadExpr(DecodingContext poContext)
  {
    char[] lacData = poContext.cacExpression;
    
    // A group at the start of an expression is compiled first; any character other than ')' where
    // the group must end throws RuntimeException.
    if (lacData[poContext.ciExpressionPtr] == '(')
    {
      poContext.ciExpressionPtr++;
      if (loadExpr(poContext)) return true;
      if (lacData[poContext.ciExpressionPtr] != ')') throw new RuntimeException();
      // Past ')', the group is the left operand of the operator that follows.
      if (++poContext.ciExpressionPtr == lacData.length) return true;
      poContext.cbOperandLoaded = true;
    }

    if (loadAddExpr(poContext)) return true;
    
    return false;
  }
  
  private boolean loadAddExpr(DecodingContext poContext)
  {
    if (loadMultExpr(poContext)) return true;
    
    // The character after the first product term decides whether the loop runs; anything other
    // than + or - ends this level and returns to the caller.
    char lcOperator = poContext.cacExpression[poContext.ciExpressionPtr];
    
    while ( (lcOperator == '+') || (lcOperator == '-') )
    {
      poContext.ciExpressionPtr++;
      
      // The right operand is one product term, so operators of equal precedence group from the left.
      boolean lbReturn = loadMultExpr(poContext);
          
      // The operator is emitted after both operands, so eval finds them on the stack in order.
      if (lcOperator == '+')
        poContext.coAsm.add(new Byte(OPCODE_ADD));
      else
        poContext.coAsm.add(new Byte(OPCODE_SUB));
      
      // A binary operator pops two values and pushes one, a net drop of one in the tracked depth.
      poContext.removeStackFrame();
      if (lbReturn) return true;
      lcOperator = poContext.cacExpression[poContext.ciExpressionPtr];
    }
    return false;
  }
  
  private boolean loadMultExpr(DecodingContext poContext)
  {
    if (loadIdent(poContext)) return true;
    
    char lcOperator = poContext.cacExpression[poContext.ciExpressionPtr];

    while ( (lcOperator == '*') || (lcOperator == '/') )
    {
      poContext.ciExpressionPtr++;

      // The right operand is one name, number or group.
      boolean lbReturn = loadIdent(poContext);
          
      if (lcOperator == '*')
        poContext.coAsm.add(new Byte(OPCODE_MULT));
      else
        poContext.coAsm.add(new Byte(OPCODE_DIV));

      poContext.removeStackFrame();
      if (lbReturn) return true;
      lcOperator = poContext.cacExpression[poContext.ciExpressionPtr];
    }
    return false;
  }
  
  private boolean loadIdent(DecodingContext poContext)
  {
    char[] lacData = poContext.cacExpression;

    // A group just closed is the operand already on the stack.
    if (poContext.cbOperandLoaded)
    {
      // Clearing the flag makes the group stand in for exactly one operand.
      poContext.cbOperandLoaded = false;
      return false;
    }

    if (lacData[poContext.ciExpressionPtr] == '(')
    {
      poContext.ciExpressionPtr++;
      if (loadExpr(poContext)) return true;
      if (lacData[poContext.ciExpressionPtr] != ')') throw new RuntimeException();
      return ++poContext.ciExpressionPtr == lacData.length;
    }

    String lSLocal;
    int i = poContext.ciExpressionPtr;
    
    // The do-while always takes the first character, so a sign in operand position becomes part of
    // the token: in a*-2 the token is -2, which parses as a constant.
    do
    {
      i++;
    }
    while(    (i < lacData.length)
           && (lacData[i] != '-')
           && (lacData[i] != '+') 
           && (lacData[i] != '*') 
           && (lacData[i] != '/') 
           && (lacData[i] != ')'));

    // The token ends at the next operator, at ')' or at the end of input.
    lSLocal = new String(lacData, poContext.ciExpressionPtr, i-poContext.ciExpressionPtr);

    try
    {
      // Tokens that Double accepts become constants; any other token is taken as a parameter name.
      Double loValue = new Double(lSLocal);
      int liIndex = poContext.coConsts.indexOf(lSLocal);
      if (liIndex == -1)
      {
        liIndex = poContext.coConsts.size();
        poContext.coConsts.add(loValue);
      }
      poContext.coAsm.add(new Byte(OPCODE_CONST));
      // Indices are stored in two bytes, high byte first.
      poContext.coAsm.add(new Byte((byte) (liIndex >> 8)));
      poContext.coAsm.add(new Byte((byte) liIndex));
      poContext.addStackFrame();
    }
    catch(NumberFormatException leFormat)
    {
      // A repeated name reuses its first index, so each name appears once in getParameters.
      int liIndex = poContext.coLocals.indexOf(lSLocal);
      if (liIndex == -1)
      {
        liIndex = poContext.coLocals.size();
        poContext.coLocals.add(lSLocal);
      }
      poContext.coAsm.add(new Byte(OPCODE_PUSH));
      poContext.coAsm.add(new Byte((byte) (liIndex >> 8)));
      poContext.coAsm.add(new Byte((byte) liIndex));
      poContext.addStackFrame();
    }

    // Reaching the end of input returns true, which makes each enclosing loop emit its operator
    // and stop.
    if (i == lacData.length) return true;

    poContext.ciExpressionPtr = i;
    
    return false;
  }
  
  /**
   * Returns the same array eval indexes by, with names in first-seen order; the map passed to eval
   * needs a Number for each entry.
   */
  public String[] getParameters()
  {
    return caSLocals;
  }
  
  public double eval(Map<String, Number> poParameters)
  {
    // liStackFrame is the index of the top value, and -1 means empty. Example: a-2*b compiles to
    // PUSH a, CONST 2, PUSH b, MULT, SUB. With a = 10 and b = 3 the stack goes 10; 10,2; 10,2,3;
    // 10,6; 4.
    int liStackFrame = -1;
    int liLength = cayAsm.length;
    double[] ladStack = new double[ciStackSize];
    
    for(int liIndex = 0; liIndex < liLength; liIndex++)
    {
      // the left operand sits below the right one on the stack
      switch(cayAsm[liIndex])
      {
        case OPCODE_PUSH:
          liStackFrame++;
          // A name missing from the map makes get return null, so doubleValue throws
          // NullPointerException.
          ladStack[liStackFrame] = poParameters.get(caSLocals[((cayAsm[++liIndex] & 0xFF) << 8) | (cayAsm[++liIndex] & 0xFF)]).doubleValue();
          break;
        case OPCODE_CONST:
          liStackFrame++;
          ladStack[liStackFrame] = cadConst[((cayAsm[++liIndex] & 0xFF) << 8) | (cayAsm[++liIndex] & 0xFF)];
          break;
        case OPCODE_ADD:
          ladStack[liStackFrame-1] = ladStack[liStackFrame]+ladStack[liStackFrame-1];
          liStackFrame--;
          break;
        case OPCODE_SUB:
          // Operand order matters only for SUB and DIV; ADD and MULT give the same result either
          // way.
          ladStack[liStackFrame-1] = ladStack[liStackFrame-1]-ladStack[liStackFrame];
          liStackFrame--;
          break;
        case OPCODE_MULT:
          ladStack[liStackFrame-1] = ladStack[liStackFrame]*ladStack[liStackFrame-1];
          liStackFrame--;
          break;
        case OPCODE_DIV:
          // Division by zero follows double arithmetic and yields an infinity or NaN rather than
          // throwing.
          ladStack[liStackFrame-1] = ladStack[liStackFrame-1]/ladStack[liStackFrame];
          liStackFrame--;
          break;
      }
    }
     
    // The finished result sits in slot 0.
    return ladStack[0];
   }
  
  /**
   * Holds the parse state for one constructor call. ciExpressionPtr is the index of the next
   * unread character and is shared by all the load methods.
   */
  private class DecodingContext
  {
    public final char[] cacExpression;
    public int ciExpressionPtr;
    public final ArrayList<Byte> coAsm = new ArrayList<Byte>();
    public final ArrayList<String> coLocals = new ArrayList<String>();
    public final ArrayList<Double> coConsts = new ArrayList<Double>();
    public int ciMaxStackSize = 0;
    public boolean cbOperandLoaded;
    /**
     * Mirrors the stack depth eval will have at this point in the code, and ciMaxStackSize keeps
     * its peak, which sizes eval's array.
     */
    private int ciCurrentStackSize = 0;
    
    DecodingContext(char[] pacExpression)
    {
      cacExpression = pacExpression;
    }
  
    public void addStackFrame()
    {
      ciCurrentStackSize++;
      if (ciCurrentStackSize > ciMaxStackSize) ciMaxStackSize = ciCurrentStackSize;
    }

    public void removeStackFrame()
    {
      ciCurrentStackSize--;
    }
  }
}
