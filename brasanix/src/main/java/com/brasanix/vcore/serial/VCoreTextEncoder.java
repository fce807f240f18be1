package com.brasanix.vcore.serial;

import java.util.HashMap;

/**
 * Abstract implementation of {@link IXMLObjectEncoder}
 * useful for all XML-based object output formats.
 *
 * @param <T> specific output object type.
 */
public abstract class VCoreTextEncoder<T> implements IXMLObjectEncoder<T>,
                                                       VCoreGrammars {

  /** Current attribute grammar. */
  String[] caSCurrentAttrGrammar;

  /** Current tag grammar. */
  String[] caSCurrentTagGrammar;

  /** Specialized configuration hints. */
  final SerialHints coHints;

  /**
   * Creates a new object encoder with default configuration hints.
   */
  protected VCoreTextEncoder() {

    // Setup default hints...

    final HashMap<SerialHints.Key, Object> loDefaultMapping
      = new HashMap<SerialHints.Key, Object>();

    loDefaultMapping.put(SerialHints.KEY_STREAM_DECORATIONS,
                         SerialHints.VALUE_STREAM_DECORATIONS_YES);

    loDefaultMapping.put(SerialHints.KEY_ROOT_TAG,
                         "VALUE_ROOT_TAG_NO");

    loDefaultMapping.put(SerialHints.KEY_TAGS_TYPE,
                         SerialHints.VALUE_TAGS_TYPE_STANDARD);

    // The decoder defaults to the platform marker instead. Set KEY_CHARSET on both sides when
    // their bytes must agree.
    loDefaultMapping.put(SerialHints.KEY_CHARSET, "UTF-8");

    coHints = new SerialHints(loDefaultMapping);
  }

  public Object getSerialHint(final SerialHints.Key poKey) {
    return coHints.get(poKey);
  }

  public void setSerialHint(final SerialHints.Key poKey, final Object poValue) {
    coHints.put(poKey, poValue);
  }

  /**
   * Clears first, so defaults are lost and absent keys read null.
   */
  public void setSerialHints(final SerialHints poHints) {
    coHints.clear();
    coHints.putAll(poHints);
  }

  /**
   * Keys in poHints override; every other hint, default or set, is kept.
   */
  public void addSerialHints(final SerialHints poHints) {
    coHints.putAll(poHints);
  }

}
