/*
 * Loads a localized bundle from XML files, searching from the most specific locale suffix down to
 * the base name. getXMLBundle first checks a static cache keyed by file and locale, and otherwise
 * builds a new bundle and runs init on it. init opens the first matching file through
 * ResourceResolver and parses it with a handler that puts entries into coResources. An "include"
 * element calls init again on the named file with the same locale, merging its keys into the same
 * map. Problems are logged rather than thrown, so a bundle can be empty.
 */
package com.brasanix.vcore.util;

import com.brasanix.vcore.io.ResourceResolver;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLResourceBundle extends ResourceBundle {

  /**
   * Holds one bundle per file-and-locale pair until clearBundleCache empties it.
   */
  private static final Map<String, XMLResourceBundle> coCache = new HashMap<String, XMLResourceBundle>();

  public static XMLResourceBundle getXMLBundle(String pSFile, Locale poLocale) {
    // The key joins file and locale, e.g. "msgs" with fr_FR gives "msgs|fr_FR".
    final Object loResources = coCache.get(pSFile + "|" + poLocale.toString());
    if (loResources != null) {
      return (XMLResourceBundle) loResources;
    }
    else {
      final XMLResourceBundle loRes = new XMLResourceBundle();
      // init only logs failures, so an empty bundle is cached as well and returned on later calls.
      loRes.init(pSFile, poLocale);
      coCache.put(pSFile + "|" + poLocale.toString(), loRes);
      return loRes;
    }

  }

  public static XMLResourceBundle getXMLBundle(String pSFile) {
    // The default locale is read on each call, so changing it selects a different cache entry.
    return getXMLBundle(pSFile, Locale.getDefault());
  }

  public static void clearBundleCache() {
    coCache.clear();
  }

  private class XMLResBundleHandler extends DefaultHandler {
    /**
     * Passed on to included files so that they resolve with the same locale.
     */
    private final Locale coHandlerLocale;
    private final StringBuffer cSData = new StringBuffer();
    private String cSKey = null;

    public XMLResBundleHandler(Locale poLocale) {
      coHandlerLocale = poLocale;
    }

    @Override
    public void startElement(String pSUri, String pSLocalName, String pSQName, Attributes poAttributes)
        throws SAXException {

      final String lSNodeName;

      if ((pSQName == null) || (pSQName.length() == 0)) {
        lSNodeName = pSLocalName;
      }
      else {

        if (pSQName.startsWith("vconf:")) {
          lSNodeName = pSQName.substring(6);
        }
        else {
          lSNodeName = pSQName;
        }
      }

      if ("entry".equals(lSNodeName)) {
        final String lSKey = poAttributes.getValue("key");

        if (lSKey != null) {
          final String lSValue = poAttributes.getValue("value");
          if (lSValue == null) {
            cSKey = lSKey;
          }
          else {
            coResources.put(lSKey, lSValue);
          }
        }
      }
      else if ("include".equals(lSNodeName)) {
        final String lSSrc = poAttributes.getValue("src");
        if (lSSrc != null) {
          // Parses the included file in the middle of the outer parse, with its own handler, into
          // the same map. Keys seen later, from either file, overwrite earlier ones.
          init(lSSrc, coHandlerLocale);
        }

      }
    }

    @Override
    public void characters(char[] pacCh, int piStart, int piLength) throws SAXException {
      if (cSKey != null) {
        cSData.append(pacCh, piStart, piLength);
      }
    }

    @Override
    public void endElement(String pSUri, String pSLocalName, String pSQName) throws SAXException {
      if (cSKey != null) {
        final String lSNodeName;

        if ((pSQName == null) || (pSQName.length() == 0)) {
          lSNodeName = pSLocalName;
        }
        else if (pSQName.startsWith("vconf:")) {
          lSNodeName = pSQName.substring(6);
        }
        else {
          lSNodeName = pSQName;
        }

        if ("entry".equals(lSNodeName)) {
          coResources.put(cSKey, cSData.toString());
          cSData.setLength(0);
          cSKey = null;
        }
      }
    }
  }

  /**
   * Shared by the handlers of the main file and of every included file.
   */
  final Map<String, String> coResources = new HashMap<String, String>();

  /**
   * Stays null until a resource file is found and parsing starts.
   */
  private Locale coLocale;

  @Override
  public Locale getLocale() {
    return coLocale;
  }

  public void init(String pSFile, Locale poLocale) {
    try {
      final ResourceResolver loResolver = ResourceResolver.getInstance();
      // Candidates are tried in order. For "msgs" with fr_CA and no variant these are
      // "msgs_fr_CA_.xml", "msgs_fr_CA.xml", "msgs_fr.xml" and then "msgs.xml". Empty locale parts
      // leave the underscores in place.
      InputStream loInput = loResolver.openResourceStream(pSFile + '_' + poLocale.getLanguage() + '_'
          + poLocale.getCountry() + '_' + poLocale.getVariant() + ".xml");

      if (loInput == null) {
        loInput = loResolver.openResourceStream(pSFile + '_' + poLocale.getLanguage() + '_' + poLocale.getCountry()
            + ".xml");
        if (loInput == null) {
          loInput = loResolver.openResourceStream(pSFile + '_' + poLocale.getLanguage() + ".xml");
          if (loInput == null) {
            loInput = loResolver.openResourceStream(pSFile + ".xml");
            if (loInput == null) {
              // Logs a message key with the file name as parameter, then returns with the bundle
              // unchanged.
              Logger.getLogger("vcore").log(Level.SEVERE, "com.brasanix.util.XMLResourceBundle#error_missing_resource",
                  pSFile);
              return;
            }
          }
        }
      }

      try {
        // The locale is recorded before parsing, so it is set even if parsing then fails.
        this.coLocale = poLocale;
        final SAXParserFactory loFactory = SAXParserFactory.newInstance();
        // External entities are never resolved
        loFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        loFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        loFactory.newSAXParser().parse(new InputSource(loInput), new XMLResBundleHandler(poLocale));
      }
      catch (Exception poException) {
        // Entries read before the parse error stay in the map.
        Logger.getLogger("vcore").log(Level.SEVERE, "com.brasanix.util.XMLResourceBundle#error_parsing", pSFile);
      }
      finally {
        // An IOException thrown by close is caught by the outer handler.
        loInput.close();
      }
    }
    catch (IOException leIO) {
      // Covers failures while opening or closing a stream.
      Logger.getLogger("vcore").log(Level.SEVERE, "com.brasanix.util.XMLResourceBundle#error_io", pSFile);
    }
  }

  public void init(String pSFile) {
    init(pSFile, Locale.getDefault());
  }

  /**
   * @see java.util.ResourceBundle#getKeys()
   */
  @Override
  public Enumeration<String> getKeys() {
    return new IteratorToEnumerationAdapter<String>(coResources.keySet().iterator());
  }

  public Iterator<String> keysIterator() {
    return coResources.keySet().iterator();
  }

  /**
   * @see java.util.ResourceBundle#handleGetObject(java.lang.String)
   */
  @Override
  protected Object handleGetObject(String pSKey) {
    // ResourceBundle lookups must reject a null key.
    if (pSKey == null) {
      throw new NullPointerException();
    }
    return coResources.get(pSKey);
  }

}
