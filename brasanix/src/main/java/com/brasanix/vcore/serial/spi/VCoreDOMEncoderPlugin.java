/*
 * Describes an encoder plugin for protocol "vcore" whose canProcess accepts an output object only
 * when it is a W3C DOM Document.
 */
package com.brasanix.vcore.serial.spi;

import com.brasanix.vcore.util.plugin.DefaultPluginDescriptor;

import org.w3c.dom.Document;

public class VCoreDOMEncoderPlugin extends DefaultPluginDescriptor implements IEncoderDescriptor {

  public boolean canProcess(final Object poObject) {
    return (poObject instanceof Document);
  }

  public String getProtocol() {
    return "vcore";
  }
}
