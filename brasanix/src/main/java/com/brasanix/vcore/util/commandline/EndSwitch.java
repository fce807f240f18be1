package com.brasanix.vcore.util.commandline;

/**
 * Class datatype EndSwitch. <br> The EndSwitch provides switches that ends with a predetermined String.<br> For
 * example, consider you want several switches that differ only by ending with '_server'. An EndSwitch object or
 * instance enables you to define a key ending with '_server' and check from the CommandLine object for the switch
 * encountered and the value attached to it.
 * 
 */
public class EndSwitch extends ValuedSwitch implements DynamicSwitch {

  /**
   * Dynamic valued switch matching any option name that ends with the given name, e.g. "_server"
   * matches "main_server". The value is stored under the full option name.
   */
  public EndSwitch(String pSName, String pSComment, Class<?> poValueType, Object poDefault) {
    super(pSName, pSComment, poValueType, ';', poDefault);
  }

  public EndSwitch(String pSName, String pSComment, Class<?> poValueType, char pcValueSeparator, Object poDefault) {
    super(pSName, pSComment, poValueType, pcValueSeparator, poDefault);
  }

  public boolean match(String pSOptionName) {
    return pSOptionName.endsWith(cSName);
  }

}
