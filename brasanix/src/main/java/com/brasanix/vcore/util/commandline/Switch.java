package com.brasanix.vcore.util.commandline;

import java.text.ParseException;

/**
 * Class datatype Switch.<br> This base class is only thought to represent FLAG switches, that is to say, switches that
 * does not hold any value.<br> For example, the command 'ls /etc/passwd' will return nothing more than the contents of
 * the file '/etc/passwd'.<br> But if you supply the '-l' flag , like 'ls -l /etc/passwd', the system will return the
 * contents of the '/etc/passwd' file in long directory format, with info on the file.<br> In this syntax, '-l' is a flag
 * that does not hold any value. It is only supplied to tell the 'ls' command that the user wants a long format
 * display.<br>
 *  
 */
public class Switch {
  /**
   * Base flag switch. It consumes only its own argument and decodes to Boolean.TRUE; its default
   * is Boolean.FALSE.
   */
  protected final String cSName;
  protected final String cSComment;
  protected CommandLine coCommandLine;

  public Switch(String pSName, String pSComment) {
    cSName = pSName;
    cSComment = pSComment;
  }

  /**
   * Set by CommandLine before parsing starts; null until the switch is passed to a CommandLine.
   */
  void attachCommandLine(CommandLine poCommandLine) {
    coCommandLine = poCommandLine;
  }

  public final String getName() {
    return cSName;
  }

  public final String getComment() {
    return cSComment;
  }

  public String getSyntax() {
    return "";
  }

  public Object getDefault() {
    return Boolean.FALSE;
  }

  /**
   * Number of arguments consumed: the switch itself plus any value. CommandLine advances by this
   * after decode().
   */
  int getAdvance() {
    return 1;
  }

  /**
   * piIndex points at the switch argument itself. Subclasses read their value from the argument
   * after it.
   */
  Object decode(String[] paSCommandLine, int piIndex) throws ParseException {
    return Boolean.TRUE;
  }
}
