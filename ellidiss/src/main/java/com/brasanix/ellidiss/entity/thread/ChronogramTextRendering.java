/*
 * Text rendering of a thread as a scrolling chronogram. Each render call appends exactly one
 * character for the thread's current condition, so calling it twice adds two columns. It then
 * writes one line: a label with the parent and thread names, buffered port values and the running
 * code, padded to a configured width, followed by the chronogram and any errors translated through
 * a resource bundle.
 */
package com.brasanix.ellidiss.entity.thread;

import com.brasanix.vagent.IRenderContext;
import com.brasanix.vagent.IRenderableObject;
import com.brasanix.vagent.IRendering;
import com.brasanix.vcore.text.StringUtil;
import com.brasanix.vcore.util.Configuration;

import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class ChronogramTextRendering implements IRendering {
  /**
   * Rolling history of state characters, shared with RenderableThread through getChronogram.
   */
  private final StringBuilder cSChronogram = new StringBuilder();
  private final RenderableThread coThread;

  public ChronogramTextRendering(final RenderableThread poThread) {
    coThread = poThread;
  }

  @Override
  public String getType() {
    return "Text";
  }

  @Override
  public IRenderableObject getObject() {
    return coThread;
  }

  public StringBuilder getChronogram() {
    return cSChronogram;
  }

  @Override
  public void render(final IRenderContext poContext) {
    final Writer loWriter = (Writer) poContext.getGraphics();
    try {
      final SimpleThread loThread = coThread.getInternalData();

      // "Unknowed" stands in when the thread has no parent.
      final String parentName =
        loThread.getParent() == null ? "Unknowed" : loThread.getParent().getName();

      char state = ' ';
      // A non-zero dispatch jitter takes precedence over every other state and shows as ','. A
      // disabled behaviour shows as '-'. A state outside the switch leaves a blank.
      if (loThread.getDispatchJitter() != 0) {
        state = ',';
      } else if (loThread.isBehaviourEnable()) {
        switch (loThread.getState()) {
          case THREAD_STATE_NONE:
            state = '#';
            break;
          case THREAD_STATE_READY:
            state = '_';
            break;
          case THREAD_STATE_RUNNING:
            state = '|';
            break;
          case THREAD_STATE_AWAITING_RESOURCE:
            state = '~';
            break;
          case THREAD_STATE_AWAITING_RETURN:
            state = '*';
            break;
          case THREAD_STATE_SUSPENDED:
            state = '.';
            break;
          default:
            break;
        }
      } else {
        state = '-';
      }
      // The check happens before the append, so the buffer settles at the window size plus one.
      // With the default of 50, a 51-character buffer drops its first character and then gains
      // one, staying at 51.
      if (cSChronogram.length() > Configuration.getInt("/user/chronogram/window-size", 50)) {
        cSChronogram.deleteCharAt(0);
      }
      cSChronogram.append(state);

      // The label has the form "THR parent.thread".
      String lSName = new StringBuilder("THR ").append(parentName).append(".")//THR=thread
        .append(loThread.getName()).toString();

      // Each buffer's values are appended in list form. For example, input buffers holding 1 and 2
      // add " i{[1, 2]}".
      if (loThread.getStoredPortInValues().size() != 0) {
        // build de string representing the values in the buffer input
        lSName += " i{";
        for (final Iterator<LinkedList<String>> loIt = loThread
          .getStoredPortInValues().values().iterator(); loIt.hasNext();) {
          final LinkedList<String> loValues = loIt.next();
          lSName += loValues;
        }
        lSName += "}";
      }

      if (loThread.getStoredPortOutValues().size() != 0) {
        // Build the string representing the values in the output buffers
        lSName += " o{";
        for (final Iterator<LinkedList<String>> loIt = loThread
          .getStoredPortOutValues().values().iterator(); loIt.hasNext();) {
          final LinkedList<String> loValues = loIt.next();
          lSName += loValues;
        }
        lSName += "}";
      }

      final StringBuilder lSBuffer = new StringBuilder();
      final int liPadding =
        Configuration.getInt("/user/text_display/entity_padding", 30);

      // Only a running thread shows the name of its current code in parentheses.
      if (state == '|') {
        lSName += new StringBuilder("(")
          .append(loThread.getCurrentCode().getName()).append(")").toString();
      }

      // Padding the label to the configured width, 30 by default, keeps chronograms of different
      // threads aligned in columns.
      lSBuffer.append(StringUtil.rightPadding(lSName, ' ', liPadding))
        .append(" ")
        .append(cSChronogram);

      final List<String> loErrors = loThread.getErrors();

      if (!loErrors.isEmpty()) {
        lSBuffer.append(" ");
        // Error entries are bundle keys, and their translations are joined with " + ".
        final ResourceBundle loBundle = ResourceBundle
          .getBundle("com.brasanix.ellidiss.resources.MARZHIN");
        boolean lbNotFirst = false;

        for (final String lSError : loErrors) {
          if (lbNotFirst) {
            lSBuffer.append(" + ");
          } else {
            lbNotFirst = true;
          }
          try {
            lSBuffer.append(loBundle.getString(lSError));
          } catch (final MissingResourceException leMissing) {
            lSBuffer.append(loBundle.getString("MISSINGRESOURCE_EXCEPTION"));
            loThread.addError(
              "MISSINGRESOURCE_EXCEPTION", "");
          }
        }
      }

      lSBuffer.append("\n");

      loWriter.write(lSBuffer.toString());
      loWriter.flush();
    } catch (final IOException e) {
      // Never.
    }
  }
}
