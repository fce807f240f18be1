/*
 * Takes the argument after the switch as a key=value pair and collects the pairs into one map.
 * Each repeated occurrence adds to the same map. decode reads the value already stored on the
 * attached CommandLine, so attachCommandLine must run before any decode.
 */
package com.brasanix.vcore.util.commandline;

import com.brasanix.vcore.resources.Resources;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

public class MapSwitch extends Switch {

  public MapSwitch(String pSName, String pSComment) {
    super(pSName, pSComment);
  }

  /**
   * @see com.brasanix.vcore.util.commandline.Switch#getSyntax()
   */
  @Override
  public String getSyntax() {
    return "<key>=<value>";
  }

  @Override
  int getAdvance() {
    // Consumes the switch and its pair argument.
    return 2;
  }

  @SuppressWarnings("unchecked")
  @Override
  Object decode(String[] paSCommandLine, int piIndex) throws ParseException {
    Map<String, String> loMap;

    piIndex++;
    if (piIndex >= paSCommandLine.length) {
      // A switch given as the last argument has no pair, and the error points at the switch.
      throw new ParseException(Resources.getString(getClass(), "syntax_error"), piIndex - 1);
    }

    // On the first occurrence this is the inherited default Boolean.FALSE, which is not a Map, so
    // a new map is created.
    final Object loPrevious = coCommandLine.get(cSName);

    if ((loPrevious != null) && Map.class.isAssignableFrom(loPrevious.getClass())) {
      loMap = (Map<String, String>) loPrevious;
    }
    else {
      loMap = new HashMap<String, String>();
    }

    // Splits at the first '=', so "a=b=c" gives key "a" and value "b=c", and "x=" gives an empty
    // value.
    final int liPosEq = paSCommandLine[piIndex].indexOf('=');
    if (liPosEq == -1) {
      throw new ParseException(Resources.getString(getClass(), "syntax_error"), piIndex - 1);
    }

    loMap.put(paSCommandLine[piIndex].substring(0, liPosEq), paSCommandLine[piIndex].substring(liPosEq + 1));

    return loMap;
  }
}
