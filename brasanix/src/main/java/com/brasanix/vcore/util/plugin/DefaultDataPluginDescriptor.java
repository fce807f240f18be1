/*
 * Adds three string lists to a plugin descriptor: file suffixes, format names and MIME types, all
 * read from XML. fromXML returns an inner handler for the suffixes, mime and formats elements. It
 * sets the parent handler's text-capture flag, lets the parent's characters method fill the shared
 * buffer, and on the closing tag splits that text on commas into the matching array. Every other
 * element goes to the parent handler.
 */
package com.brasanix.vcore.util.plugin;

import com.brasanix.vcore.xml.sax.ChainedHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Default implementation of IDataProcessDescriptor.
 */
public class DefaultDataPluginDescriptor extends DefaultPluginDescriptor
                                         implements IDataProcessDescriptor {

    /**
     * Each array stays null until its element is parsed; the registry's format, MIME type and
     * suffix lookups skip a descriptor whose array is null.
     */
    String[] caSFileSuffixes;
    String[] caSFormats;
    String[] caSMimeTypes;

    @Override
    ChainedHandler fromXML () {
        return new DefaultDataPluginDescriptorHandler();
    }

    public String[] getFileSuffixes () {
        return caSFileSuffixes;
    }

    public String[] getFormatNames () {
        return caSFormats;
    }

    public String[] getMIMETypes () {
        return caSMimeTypes;
    }

    protected class DefaultDataPluginDescriptorHandler extends DefaultPluginDescriptorHandler {

        DefaultDataPluginDescriptorHandler () {
            super();
        }

        @Override
        public void startElement (String pSUri,
                                  String pSLocalName,
                                  String pSName,
                                  Attributes poAttributes)
                throws SAXException {

            if ("suffixes".equals(pSLocalName)
                    || "mime".equals(pSLocalName)
                    || "formats".equals(pSLocalName)) {
                cbReadString = true;
            } else {
                super.startElement(pSUri, pSLocalName, pSName, poAttributes);
            }
        }

        @Override
        public void endElement (String pSUri, String pSLocalName, String pSName)
                throws SAXException {

            if (cbReadString) {
                if ("suffixes".equals(pSLocalName)) {
                    // No trimming happens, so the text "vst,xml" gives ["vst","xml"] but "vst,
                    // xml" gives ["vst"," xml"], and an empty element gives a single empty string.
                    caSFileSuffixes = cSBuffer.toString().split(",");
                } else if ("mime".equals(pSLocalName)) {
                    caSMimeTypes = cSBuffer.toString().split(",");
                } else if ("formats".equals(pSLocalName)) {
                    caSFormats = cSBuffer.toString().split(",");
                } else {
                    // The flag is also set for name and class elements; the parent stores those
                    // and resets the flag and buffer itself, so the return skips the reset below.
                    super.endElement(pSUri, pSLocalName, pSName);
                    return;
                }

                cbReadString = false;
                cSBuffer.setLength(0);

            } else {
                super.endElement(pSUri, pSLocalName, pSName);
            }
        }
    }
}
