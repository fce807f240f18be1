package com.brasanix.vcore.serial.spi;

import com.brasanix.vcore.io.FileToolkit;
import com.brasanix.vcore.util.plugin.DefaultPluginDescriptor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class VCoreXMLDecoderPlugin extends DefaultPluginDescriptor implements IDecoderDescriptor {

  public String getProtocol() {
    return "vcore";
  }

  /**
   * Accepts .xml files, URLs whose content type is exactly text/xml, strings starting with an XML
   * declaration, and any Reader or InputStream. Null throws at getClass.
   */
  public boolean canProcess(final Object poSource) {

    // Accept .xml files, text/xml URLs, XML packets and any stream...

    if (poSource instanceof File) {
      return "xml".equalsIgnoreCase(FileToolkit.getExtension((File) poSource));

    } else if (poSource instanceof URL) {
      try {
        // Opens a connection only to read its content type; HTTP connections are dropped and
        // other connections have their stream closed afterwards.
        final URLConnection loConnection = ((URL) poSource).openConnection();
        final boolean lbProcess = "text/xml".equalsIgnoreCase(loConnection.getContentType());
        if (loConnection instanceof HttpURLConnection) {
          ((HttpURLConnection) loConnection).disconnect();
        } else {
          try {
            loConnection.getInputStream().close();
          } catch (IOException leClose) {
            // No stream was left open
          }
        }
        return lbProcess;
      } catch (IOException leIO) {
        return false;
      }

    } else if (poSource.getClass() == String.class) {
      // The declaration must open the string and be followed by a space, so leading whitespace is
      // rejected.
      return ((String) poSource).startsWith("<?xml ");

    } else if (poSource instanceof Reader) {
      return true;

    } else if (poSource instanceof InputStream) {
      return true;

    } else {
      return false;
    }
  }
}
