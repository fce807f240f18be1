/*
 * Describes an encoder plugin for protocol "vcore" whose canProcess accepts an output object only
 * when it is a SAX ContentHandler.
 */
package com.brasanix.vcore.serial.spi;

import com.brasanix.vcore.util.plugin.DefaultPluginDescriptor;

import org.xml.sax.ContentHandler;

public class VCoreSAXEncoderPlugin extends DefaultPluginDescriptor implements IEncoderDescriptor {

  public boolean canProcess(final Object poObject) {
    return (poObject instanceof ContentHandler);
  }

  public String getProtocol() {
    return "vcore";
  }
}
