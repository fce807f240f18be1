package com.brasanix.vcore.util.commandline;

/**
 * Class datatype PrefixedValuedSwitch. <br> This class represent a dynamic switch object where only a prefix is
 * specified and then, any tokens starting with this prefix will be matched. <br> Only object switches can be part of a
 * prefixed key and be able to hold a value.<br> If you find yourself writing an application that accept a syntax where
 * a number of different switches can be followed by a common prefix (e.g. '-ds', '-entity', '-table'), then you should
 * use a prefixed valued switch instance or object.<br> Prefixed tokens can be freely mixed with 'normal' switches.
 * 
 */
public class PrefixedValuedSwitch extends ValuedSwitch implements DynamicSwitch {

  /**
   * Dynamic valued switch matching any option name that starts with the prefix. The value is
   * stored under the full option name. With no default, nothing is stored until a match occurs.
   */
  public PrefixedValuedSwitch(String pSPrefix, String pSComment, Class<?> poValueType) {
    super(pSPrefix, pSComment, poValueType, null);
  }

  public PrefixedValuedSwitch(String pSPrefix, String pSComment, Class<?> poValueType, char pcValueSeparator) {
    super(pSPrefix, pSComment, poValueType, pcValueSeparator, null);
  }

  /**
   * @see com.brasanix.vcore.util.commandline.DynamicSwitch#match(java.lang.String)
   */
  public boolean match(String pSOptionName) {
    return pSOptionName.startsWith(cSName);
  }

}
