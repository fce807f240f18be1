/*
 * Reads key/value pairs from an XML stream into a read-only ResourceBundle. The constructor runs a
 * SAX parse that feeds an inner handler, and the handler fills the shared coResources map. An
 * element named "entry", or "vconf:entry", with a "key" attribute takes its value from a "value"
 * attribute if there is one, and otherwise from the text between its start and end tags. Lookups
 * and key listings then read that map. Any failure during parsing surfaces as an IOException.
 */
package com.brasanix.vcore.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ResourceBundle;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLPropertyResourceBundle extends ResourceBundle {
  /**
   * Written only by the handler while the constructor parses, then only read.
   */
  final HashMap<String, Object> coResources = new HashMap<String, Object>();

  public XMLPropertyResourceBundle(InputStream poStream) throws IOException {
    super();
    try {
      final SAXParserFactory loFactory = SAXParserFactory.newInstance();
      // External entities are never resolved
      loFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      loFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      // The parse is synchronous, so the map is complete when the constructor returns.
      loFactory.newSAXParser().parse(new InputSource(poStream), new XMLBundleHandler());
    } catch (Exception poException) {
      // Every failure, including malformed XML, becomes an IOException whose message is the
      // original exception's text.
      throw new IOException(poException.toString());
    }
  }

  public Enumeration<String> getKeys() {
    return new IteratorToEnumerationAdapter<String>(coResources.keySet().iterator());
  }

  public Iterator<String> keysIterator() {
    return coResources.keySet().iterator();
  }

  protected Object handleGetObject(String pSKey) {
    // ResourceBundle lookups must reject a null key, so this throws instead of returning null.
    if (pSKey == null) {
      throw new NullPointerException();
    }
    return coResources.get(pSKey);
  }

  private class XMLBundleHandler extends DefaultHandler {
    private final StringBuffer cSData = new StringBuffer();
    /**
     * Non-null only between the start and end of an entry whose value comes from its body text.
     */
    private String cSKey = null;

    public XMLBundleHandler() {
    }

    @Override
    public void startElement(String pSUri, String pSLocalName, String pSQName, Attributes poAttributes)
        throws SAXException {

      final String lSNodeName;

      // Falls back to the local name when no qualified name is given, and strips the six-character
      // "vconf:" prefix, so "vconf:entry" and "entry" are treated alike.
      if ((pSQName == null) || (pSQName.length() == 0)) {
        lSNodeName = pSLocalName;
      } else if (pSQName.startsWith("vconf:")) {
        lSNodeName = pSQName.substring(6);
      } else {
        lSNodeName = pSQName;
      }

      if ("entry".equals(lSNodeName)) {
        final String lSKey = poAttributes.getValue("key");

        if (lSKey != null) {
          final String lSValue = poAttributes.getValue("value");
          // An entry without a key is ignored, and a value attribute takes precedence over any
          // body text.
          if (lSValue == null) {
            cSKey = lSKey;
          } else {
            coResources.put(lSKey, lSValue);
          }
        }
      }
    }

    @Override
    public void characters(char[] pacCh, int piStart, int piLength) throws SAXException {
      if (cSKey != null) {
        // The parser may deliver one text node in several chunks, so the text is appended rather
        // than replaced.
        cSData.append(pacCh, piStart, piLength);
      }
    }

    @Override
    public void endElement(String pSUri, String pSLocalName, String pSQName) throws SAXException {
      if (cSKey != null) {
        final String lSNodeName;

        if ((pSQName == null) || (pSQName.length() == 0)) {
          lSNodeName = pSLocalName;
        } else if (pSQName.startsWith("vconf:")) {
          lSNodeName = pSQName.substring(6);
        } else {
          lSNodeName = pSQName;
        }

        if ("entry".equals(lSNodeName)) {
          // An empty body stores "", and a repeated key overwrites the earlier value.
          coResources.put(cSKey, cSData.toString());
          // Clears the buffer so the next body-text entry starts empty.
          cSData.setLength(0);
          cSKey = null;
        }
      }
    }
  }
}
