package com.brasanix.vcore.serial;

import java.util.HashMap;

/**
 * Abstract implementation of {@link IObjectDecoder}
 * useful for most text-based object input formats.
 */
public abstract class VCoreTextDecoder implements IObjectDecoder {

  /** Configuration hints. */
  SerialHints coHints;

  /**
   * Creates a new abstract object decoder with
   * default configuration hints.
   */
  protected VCoreTextDecoder() {

    // Setup default hints...

    final HashMap<SerialHints.Key, Object> loDefaultMapping
      = new HashMap<SerialHints.Key, Object>();

    loDefaultMapping.put(SerialHints.KEY_ROOT_TAG,
                         "VALUE_ROOT_TAG_NO");

    // A platform marker, not a charset name: VCoreXMLDecoder then leaves the parser's encoding
    // unset for byte streams.
    loDefaultMapping.put(SerialHints.KEY_CHARSET,
                         "VALUE_CHARSET_PLATFORM");

    loDefaultMapping.put(SerialHints.KEY_TAGS_TYPE,
                         SerialHints.VALUE_TAGS_TYPE_AUTO);

    coHints = new SerialHints(loDefaultMapping);
  }

  public Object getSerialHint(final SerialHints.Key poKey) {
    return coHints.get(poKey);
  }

  public void setSerialHint(final SerialHints.Key poKey, final Object poValue) {
    coHints.put(poKey, poValue);
  }

  /**
   * Defaults are dropped too, so keys missing from poHints read null afterwards.
   */
  public void setSerialHints(final SerialHints poHints) {
    coHints.clear();
    coHints.putAll(poHints);
  }

  /**
   * Merges: keys in poHints override, all others stay.
   */
  public void addSerialHints(final SerialHints poHints) {
    coHints.putAll(poHints);
  }

}
