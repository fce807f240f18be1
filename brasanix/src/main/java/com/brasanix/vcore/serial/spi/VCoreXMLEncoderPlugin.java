/*
 * Describes an encoder plugin for protocol "vcore" whose canProcess accepts any character Writer
 * as output and nothing else.
 */
package com.brasanix.vcore.serial.spi;

import com.brasanix.vcore.util.plugin.DefaultPluginDescriptor;

import java.io.Writer;

public class VCoreXMLEncoderPlugin extends DefaultPluginDescriptor implements IEncoderDescriptor {

  public boolean canProcess(final Object poObject) {
    return (poObject instanceof Writer);
  }

  public String getProtocol() {
    return "vcore";
  }
}
