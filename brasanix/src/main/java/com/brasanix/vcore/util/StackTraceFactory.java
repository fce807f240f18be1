/*
 * Creates stack trace elements for callers from a class name, file name, line number, method name
 * and native flag. Loading the class also captures a stack trace element from a fresh Throwable.
 * It serializes that element with Java object serialization, reads it back, checks it equals the
 * original, and keeps the bytes as a template; any failure there makes class initialization fail.
 * The private helpers edit such serialized bytes: they find a string's writeUTF form, splice in a
 * replacement, and write a two-byte line number at a fixed offset.
 */
package com.brasanix.vcore.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Builds a StackTraceElement for the decoders, through the public StackTraceElement constructor.
 * The template bytes and the helpers that edit them are in this class; newStackTraceElement does
 * not use them.
 */
public class StackTraceFactory {
  /**
   * Element taken from the first frame of a Throwable created during class initialization.
   */
  private static StackTraceElement TEMPLATE;

  /**
   * Serialized form of TEMPLATE, checked by a round trip before it is kept.
   */
  private static byte[] TEMPLATE_BYTES;

  private static int LINE_NUMBER_OFFSET;

  private StackTraceFactory() {
  }

  static {
    try {
      TEMPLATE = StackTraceElementTemplate.methodTemplate();

      final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      final ObjectOutputStream out = new ObjectOutputStream(bytes);
      out.writeObject(TEMPLATE);
      out.close();
      TEMPLATE_BYTES = bytes.toByteArray();
      final ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(TEMPLATE_BYTES));
      if (!TEMPLATE.equals(in.readObject())) {
        throw new IllegalStateException("Unable to verify template");
      }

      LINE_NUMBER_OFFSET = findLineNumberOffset();

    } catch (final Throwable t) {
      throw new ExceptionInInitializerError(t);
    }
  }

  /**
   * The parameters come in a different order from the StackTraceElement constructor, which takes
   * class, method, file, then line; callers here pass the file before the line and the method
   * last.
   */
  public static StackTraceElement newStackTraceElement(final String className, final String fileName,
      final int lineNumber, final String methodName, final boolean isNative) {

    // The public constructor marks a native method with the line number -2.
    return new StackTraceElement(className, methodName, fileName, isNative ? -2 : lineNumber);
  }

  private static void replaceLineNumber(final byte[] bytes, final int lineNumber) {
    // Writes the low 16 bits big-endian and drops any higher bits; for example, 300 becomes the
    // bytes 0x01 and 0x2C.
    bytes[LINE_NUMBER_OFFSET] = (byte) ((lineNumber >> 8) & 0xFF);
    bytes[LINE_NUMBER_OFFSET + 1] = (byte) (lineNumber & 0xFF);
  }

  private static byte[] replace(final byte[] source, final String original, final String replacement) {
    // Searches for the string as writeUTF encodes it, with its two-byte length prefix included;
    // for example, "ab" is matched as the four bytes 0x00 0x02 0x61 0x62.
    final int offset = startOf(source, getUTF(original));
    if (offset < 0) {
      dumpBytes(source);
      throw new IllegalStateException(new StringBuilder().append(original).append(" not found in ")
          .append(new String(source)).toString());
    }

    if (offset + sizeOf(original) > source.length) {
      dumpBytes(source);
      throw new IllegalStateException(new StringBuilder().append(offset).append(" not found correctly.")
          .toString());
    }

    // The output grows or shrinks by the difference in encoded lengths, and the length prefix is
    // swapped along with the text because both sizes include it.
    final int sizeDiff = sizeOf(replacement) - sizeOf(original);
    final byte[] dest = new byte[source.length + sizeDiff];

    int destI = 0;
    for (int i = 0; i < offset; i++) {
      dest[destI] = source[i];
      destI++;
    }

    for (int i = 0; i < sizeOf(replacement); i++) {
      dest[destI] = getUTF(replacement)[i];
      destI++;
    }

    final int tail = offset + sizeOf(original);
    for (int i = tail; i < source.length; i++) {
      dest[destI] = source[i];
      destI++;
    }
    return dest;
  }

  private static void dumpBytes(final byte[] bytes) {

    for (int i = 0; i < bytes.length; i++) {
      final byte b = bytes[i];
      final String hex = Integer.toHexString(b & 0xff);
      System.out.println(new StringBuilder().append(i).append(" ").append(hex).append(" ")
          .append(new String(new byte[] { b })).toString());
    }
  }

  /**
   * Counts consecutive matching bytes and returns the start index once the whole part has matched,
   * or -1 if the end of the array comes first.
   */
  private static int startOf(final byte[] whole, final byte[] part) {

    int wholeI = 0;
    int partI = 0;
    while (wholeI < whole.length) {
      if (whole[wholeI] == part[partI]) {
        wholeI++;
        partI++;
        if (partI >= part.length) {
          return wholeI - part.length;
        }
      } else {
        wholeI++;
        partI = 0;
      }
    }
    return -1;
  }

  private static int sizeOf(final String s) {
    return getUTF(s).length;
  }

  /**
   * writeUTF emits a two-byte length followed by modified UTF-8, and any IOException is rethrown
   * unchecked.
   */
  private static byte[] getUTF(final String s) {
    try {
      final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      final DataOutputStream out = new DataOutputStream(bytes);
      out.writeUTF(s);
      out.close();
      return bytes.toByteArray();
    } catch (final IOException e) {
      throw new RuntimeException(e);
    }
  }

  // Fixed position of the line number bytes in the serialized template
  private static int findLineNumberOffset() {
    return 135;
  }

  private static final class StackTraceElementTemplate {
    static StackTraceElement methodTemplate() {
      // Index 0 is the innermost frame, the line that creates the Throwable, so the template names
      // this method.
      return new Throwable().getStackTrace()[0];
    }
  }
}
