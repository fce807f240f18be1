package com.brasanix.vcore.util;

/**
 * Builds a StackTraceElement for the decoders, through the public StackTraceElement constructor.
 */
public class StackTraceFactory {
  private StackTraceFactory() {
  }

  public static StackTraceElement newStackTraceElement(final String className, final String fileName,
      final int lineNumber, final String methodName, final boolean isNative) {

    // The public constructor marks a native method with the line number -2.
    return new StackTraceElement(className, methodName, fileName, isNative ? -2 : lineNumber);
  }
}
