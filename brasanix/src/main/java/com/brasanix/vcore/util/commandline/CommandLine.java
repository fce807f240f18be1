package com.brasanix.vcore.util.commandline;

import com.brasanix.vcore.resources.Resources;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Class datatype CommandLine. <br> The command line is built with a set of Switch objects, each of them representing a
 * possible token to be found on the command line.<br> By default, the command line ignores the tokens that have not
 * been declared as known : you can then retrieve them by calling the <code>getExtraTokens()</code> method. You can
 * change this behaviour so that an exception is raised when an unknown option is found.
 * 
 */
public class CommandLine {
  /**
   * Which characters may start a switch. Any value other than these three behaves like
   * START_CAR_HYPHEN.
   */
  public static final int START_CAR_SLASH = 0;
  public static final int START_CAR_HYPHEN = 1;
  public static final int START_CAR_BOTH = 2;

  /**
   * Created only when unknown tokens are ignored. Otherwise it stays null, and so does
   * getExtraTokens().
   */
  private List<String> coUnknownTokens;

  /**
   * Maps switch names to decoded values. Non-dynamic switches start with their default. Dynamic
   * ones appear only when matched, keyed by the full option name found on the line.
   */
  private final Map<String, Object> coTokens = new HashMap<String, Object>();

  /**
   * Build a CommandLine object with the specified parameters.
   * 
   * @param paSArgs
   *          The command line to parse (the main(String[] pSArgs) arguments).
   * @param paoValidTokens
   *          An array of Switch objects declaring all the possible switch that may be found on the command line.
   * 
   * @throws ParseException
   *           If an error occurs while parsing the command line.
   */
  public CommandLine(String[] paSArgs, Switch[] paoValidTokens) throws ParseException {
    this(paSArgs, paoValidTokens, true, START_CAR_BOTH);
  }

  /**
   * Build a CommandLine object with the specified parameters.
   * 
   * @param paSArgs
   *          The command line to parse (the main(String[] pSArgs) arguments).
   * @param paoValidTokens
   *          An array of Switch objects declaring all the possible switch that may be found on the command line.
   * @param pbIgnoreUnknown
   *          If true, the command line will ignore the unknown switches. If false, an exception will be raised if it
   *          finds an unknown switch.
   * 
   * @throws ParseException
   *           If an error occurs while parsing the command line.
   * 
   * @throws ParseException
   *           If an unknown token is found and <code>pbIgnoreUnknown</code> is
   *           <code>false</code>.
   */
  public CommandLine(String[] paSArgs, Switch[] paoValidTokens, boolean pbIgnoreUnknown) throws ParseException {
    this(paSArgs, paoValidTokens, pbIgnoreUnknown, START_CAR_BOTH);
  }

  /**
   * Build a CommandLine object with the specified parameters.
   * 
   * @param paSArgs
   *          The command line to parse (the main(String[] pSArgs) arguments).
   * @param paoValidTokens
   *          An array of Switch objects declaring all the possible switch that may be found on the command line.
   * @param pbIgnoreUnknown
   *          If true, the command line will ignore the unknown switches. If false, an exception will be raised if it
   *          finds an unknown switch.
   * @param piStartCar
   *          A constant defining which characters a switch can start with : preceding '-', or '/'. Use one of the
   *          following constant : START_CAR_SLASH, START_CAR_HYPHEN or START_CAR_BOTH.
   * 
   * @throws ParseException
   *           If an error occurs while parsing the command line.
   * 
   * @throws ParseException
   *           If an unknown token is found and <code>pbIgnoreUnknown</code> is
   *           <code>false</code>.
   */
  public CommandLine(String[] paSArgs, Switch[] paoValidTokens, boolean pbIgnoreUnknown, int piStartCar)
      throws ParseException {
    int liArgIndex;
    String lSOptionName;
    Switch loDescriptor;

    if (pbIgnoreUnknown) {
      coUnknownTokens = new ArrayList<String>();
    }

    // Maps switch names (String) to Switch descriptor objects
    final Map<String, Switch> loDescriptors = new HashMap<String, Switch>();

    // Contains all the dynamic switch. It is used only when a token is not
    // found in the loDescriptor map.
    final List<Object> loDynDescriptors = new ArrayList<Object>();

    for (int liTokenIndex = 0; liTokenIndex < paoValidTokens.length; liTokenIndex++) {
      // Attaching lets decode() read values stored earlier, as MapSwitch does. With duplicate
      // names, the later switch replaces the earlier one in the lookup.
      paoValidTokens[liTokenIndex].attachCommandLine(this);
      loDescriptors.put(paoValidTokens[liTokenIndex].getName(), paoValidTokens[liTokenIndex]);
      if (paoValidTokens[liTokenIndex] instanceof DynamicSwitch) {
        loDynDescriptors.add((DynamicSwitch) paoValidTokens[liTokenIndex]);
      }
      else {
        coTokens.put(paoValidTokens[liTokenIndex].getName(), paoValidTokens[liTokenIndex].getDefault());
      }
    }

    final String lSCompare;

    switch (piStartCar) {
      case START_CAR_BOTH:
        lSCompare = "/-";
        break;
      case START_CAR_SLASH:
        lSCompare = "/";
        break;
      default:
        lSCompare = "-";
        break;
    }

    // 'liArgIndex' is incremented by 'Switch.getAdvance()'
    for (liArgIndex = 0; liArgIndex < paSArgs.length;) {

      // The first character decides whether an argument is a switch, and the name is everything
      // after it. With START_CAR_BOTH, "-sort" and "/sort" both give "sort".
      if (paSArgs[liArgIndex].length() > 0 && lSCompare.indexOf(paSArgs[liArgIndex].charAt(0)) != -1) {

        lSOptionName = paSArgs[liArgIndex].substring(1);
        // An exact name match takes priority over dynamic switches.
        if ((loDescriptor = loDescriptors.get(lSOptionName)) == null) {

          // Dynamic switches are tried from last declared to first, and the first match wins. A
          // later declaration therefore shadows an earlier one that also matches.
          for (int liDynIndex = loDynDescriptors.size(); liDynIndex-- > 0;) {
            final DynamicSwitch loDynSwitch = (DynamicSwitch) loDynDescriptors.get(liDynIndex);

            if (loDynSwitch.match(lSOptionName)) {
              loDescriptor = (Switch) loDynSwitch;
              // It matches !
              coTokens.put(lSOptionName, loDescriptor.decode(paSArgs, liArgIndex));
              // Update index
              liArgIndex += loDescriptor.getAdvance();
              break;
            }
          }

          // No exact or dynamic match: the argument is either kept as an extra token or rejected,
          // with its index as the error offset.
          if (loDescriptor == null) {

            if (pbIgnoreUnknown) {
              coUnknownTokens.add(paSArgs[liArgIndex++]);
            }
            else {
              throw new ParseException(Resources.getString(getClass(), "unknown_option"), liArgIndex);
            }

          }
        }
        else {
          // getAdvance() also skips any value argument that decode() consumed.
          coTokens.put(loDescriptor.getName(), loDescriptor.decode(paSArgs, liArgIndex));
          liArgIndex += loDescriptor.getAdvance();
        }
      }
      else {
        // Arguments that do not start with a switch character, such as plain file names, are
        // handled like unknown switches.
        if (pbIgnoreUnknown) {
          coUnknownTokens.add(paSArgs[liArgIndex++]);
        }
        else {
          throw new ParseException(Resources.getString("unknown_option"), liArgIndex);
        }
      }
    }

  }

  /**
   * Retrieve the value associated with a given option.
   * 
   * @param pSOption
   *          The option name (token name) for which the value is requested.
   * 
   * @return The value with which the specified option is to be called with. If the option is a 'flag' switch, the
   *         returned value will be a Boolean object. If the specified option is found on the command line, the
   *         underlying Boolean is <code>true</code>, else it is <code>false</code>.
   */
  public Object get(String pSOption) {
    return coTokens.get(pSOption);
  }

  /**
   * Return an iterator over the declared switches.
   * 
   * @return An iterator over the keys - strings - of the declared switches.
   */
  public Iterator<String> keyIterator() {
    return coTokens.keySet().iterator();
  }

  /**
   * Returns a List containing all the tokens that has not been marked as recognized switches (i.e. switches which don't
   * match the declared switches).
   * 
   * @return The List holding the unrecognized tokens.
   */
  public List<String> getExtraTokens() {
    return coUnknownTokens;
  }

}
