/*
 * Describes an encoder plugin for protocol "vcore" whose canProcess accepts any OutputStream,
 * including its subclasses, and nothing else.
 */
package com.brasanix.vcore.serial.spi;

import com.brasanix.vcore.util.plugin.DefaultPluginDescriptor;

import java.io.OutputStream;

public class VCoreBinaryEncoderPlugin extends DefaultPluginDescriptor
							implements IEncoderDescriptor {

	public boolean canProcess(final Object poObject) {
		return (poObject instanceof OutputStream);
	}

  public String getProtocol() {
    return "vcore";
  }
}
