package com.brasanix.vcore.util.commandline;

import com.brasanix.vcore.resources.Resources;

import java.lang.reflect.Array;
import java.text.ParseException;
import java.util.StringTokenizer;

/**
 * Class datatype ValuedSwitch.
 * <br>
 * This class is used to define more than just a flag switch, and enables you to pass a value to the program.<br>
 * For example, the command 'ls -l /etc/passwd' will return the contents of the '/etc/passwd' file in long directory
 * format.<br>
 * Imagine however, that you want to render this same file, but sorted by decreasing date : you could type 'ls -d -l
 * /etc/passwd' : This satisfies you but not your boss.<br>
 * Instead, we give you the following command :<br>
 *
 * <code>ls -l /etc/passwd -sort date</code>
 *
 * The flag switch '-l' activates the long directory mode, while the  '-sort' switch hold a parameter and is a valued
 * switch.
 * <br>
 *
 *
 * @see Switch
 */
public class ValuedSwitch extends Switch {
  /**
   * The value type needs a public constructor taking one String, or must be a one-level array of
   * such a type. decode() builds values through that constructor by reflection.
   */
  private final Class<?> coValueType;
  private final Object coDefault;

  private final String cSValueSeparator;

  public ValuedSwitch(String pSName, String pSComment, Class<?> poValueType, Object poDefault) {
    this(pSName, pSComment, poValueType, ';', poDefault);
  }

  public ValuedSwitch(String pSName, String pSComment, Class<?> poValueType, char pcValueSeparator, Object poDefault) {
    super(pSName, pSComment);
    coValueType = poValueType;
    // Primitive classes have no constructor to call by reflection, so they are refused here.
    if (coValueType.isPrimitive()) {
      throw new IllegalArgumentException("Value type must not be a primitive type.");
    }
    coDefault = poDefault;
    // Used as the StringTokenizer delimiter set when splitting array values.
    cSValueSeparator = new String(new char[] { pcValueSeparator });
  }

  public Object getDefault() {
    return coDefault;
  }

  public String getSyntax() {
    if (coValueType.equals(Integer.class) || coValueType.equals(Long.class) || coValueType.equals(Short.class)) {
      return getUnitSyntax("int");
    }
    else if (coValueType.equals(Double.class) || coValueType.equals(Float.class)) {
      return getUnitSyntax("real");
    }
    else {
      return getUnitSyntax("arg");
    }
  }

  private String getUnitSyntax(String pSType) {
    if (coValueType.isArray()) {
      // Array types always get the "arg" label because only scalar classes are compared above.
      // String[] with ';' gives "<arg1;arg2...>", and Integer gives "<int>".
      return new StringBuilder(String.valueOf('<')).append(pSType).append('1').append(cSValueSeparator).append(pSType)
          .append("2...>").toString();
    }
    else {
      return new StringBuilder(String.valueOf('<')).append(pSType).append('>').toString();
    }
  }

  @Override
  int getAdvance() {
    return 2;
  }

  @Override
  Object decode(String[] paSCommandLine, int piIndex) throws ParseException {
    piIndex++;
    if (piIndex >= paSCommandLine.length) {
      throw new ParseException(Resources.getString(getClass(), "syntax_error"), piIndex - 1);
    }

    try {
      if (coValueType.isArray()) {
        final Class<?> loComponentClass = coValueType.getComponentType();
        // Arrays of arrays are refused.
        if (loComponentClass.isArray()) {
          throw new ParseException(Resources.getString(getClass(), "syntax_error"), piIndex - 1);
        }
        // Empty pieces are skipped, so "1;;2" gives two elements and an empty argument gives an
        // empty array.
        final StringTokenizer loTokenizer = new StringTokenizer(paSCommandLine[piIndex], cSValueSeparator, false);
        int liArrayIndex = 0;
        final Object[] laoValue = (Object[]) Array.newInstance(loComponentClass, loTokenizer.countTokens());
        while (loTokenizer.hasMoreTokens()) {
          final String lSValue = loTokenizer.nextToken();
          laoValue[liArrayIndex++] = loComponentClass.getConstructor(new Class[] { String.class }) //
              .newInstance(new Object[] { lSValue });
        }
        return laoValue;
      }
      else {
        return coValueType.getConstructor(new Class[] { String.class }) //
            .newInstance(new Object[] { paSCommandLine[piIndex] });
      }
    } catch (Exception poException) {
      // Any failure to build a value, such as "abc" for Integer, is reported as a bad type at the
      // value's index.
      throw new ParseException(Resources.getString(getClass(), "bad_type"), piIndex);
    }
  }
}
