package com.brasanix.vcore.xml;

import java.io.IOException;

import org.xml.sax.SAXException;

/**
 * Defines the interface for deserializing Java objects from an XML stream.
 */
public interface XMLObjectDeserializer {
  /**
   * Retrieves an object from the deserializer.
   *
   * @return Read object.
   * @throws SAXException Can't parse the XML content.
   * @throws IOException  Can't read the underlying source.
   */
  public Object nextObject() throws IOException, SAXException;
}
