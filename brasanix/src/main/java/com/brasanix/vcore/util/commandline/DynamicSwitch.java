package com.brasanix.vcore.util.commandline;

/**
 * Interface DynamicSwitch.<br> You can supply the parser a set of dynamic Switch objects to define a dynamyc syntax for
 * a command line. <br> When a token is not found in the list of pre-defined token, then the CommandLine parser will try
 * to match the token against all the supplied Dynamic Switch objects. The first one that matches will be used to parse
 * the remaining tokens of the command line.
 * 
 */
public interface DynamicSwitch {

  /**
   * Test wether the specified token matches the DynamicSwitch object. <br>
   * 
   * @param pSOptionName
   *          The token to test.
   * 
   * @return <code>true</code> if the supplied token is handled by the DynamicSwitch, <code>false</code> instead.
   */
  public boolean match(String pSOptionName);

}
