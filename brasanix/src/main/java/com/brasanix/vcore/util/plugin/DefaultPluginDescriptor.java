/*
 * Holds a plugin's name, class and optional version, filled in by the SAX handler that fromXML
 * returns. The handler turns on cbReadString for name and class elements, and characters then
 * gathers their text in cSBuffer until endElement stores it. A version-descriptor element creates
 * a ComponentVersion and hands that element to the version's own handler through startSubParse.
 * When the descriptor element closes, the handler requires that a name and a class were read and
 * gives the name to the version. Subclass handlers reuse cbReadString and cSBuffer to capture more
 * text elements.
 */
package com.brasanix.vcore.util.plugin;

import com.brasanix.vcore.util.version.AbstractVersion;
import com.brasanix.vcore.util.version.ComponentVersion;
import com.brasanix.vcore.util.version.IVersionDescriptor;
import com.brasanix.vcore.xml.sax.ChainedHandler;

import java.lang.reflect.Constructor;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Default implementation of IPluginDescriptor.
 */
public class DefaultPluginDescriptor implements IPluginDescriptor {

    /**
     * Only the handler sets these fields; coVersion stays null when the XML has no
     * version-descriptor element.
     */
    String cSPluginName;
    Class<?> coPluginClass;
    IVersionDescriptor coVersion;

    /**
     * Returns a new parser/handler configured to decode a
     * plugin descriptor for this class.
     * @return the DefaultPluginDescriptorHandler for this object.
     */
    ChainedHandler fromXML () {
        return new DefaultPluginDescriptorHandler();
    }

    public String getName () {
        return cSPluginName;
    }

    public Class<?> getPluginClass () {
        return coPluginClass;
    }

    public IVersionDescriptor getVersionInfos () {
        return coVersion;
    }

    protected class DefaultPluginDescriptorHandler extends ChainedHandler {

        /**
         * Shared with subclass handlers: the flag marks that the current element's text is wanted,
         * and the buffer collects it until the closing tag.
         */
        protected boolean cbReadString;
        protected StringBuilder cSBuffer = new StringBuilder();

        DefaultPluginDescriptorHandler () {}

        @Override
        public void startElement (String pSUri,
                                  String pSLocalName,
                                  String pSName,
                                  Attributes poAttributes)
                throws SAXException {

            // Any element name other than these three throws, so the descriptor body must hold
            // only known elements.
            if ("name".equals(pSLocalName) || "class".equals(pSLocalName)) {
                cbReadString = true;
            } else if ("version-descriptor".equals(pSLocalName)) {
                try {
                    Constructor<ComponentVersion> loConstructor = ComponentVersion.class.getDeclaredConstructor();
                    // Makes the no-argument constructor usable even when it is not public.
                    loConstructor.setAccessible(true);
                    coVersion = loConstructor.newInstance();

                    // Passes this start event along so the version's handler also sees the
                    // version-descriptor element itself.
                    startSubParse(((AbstractVersion) coVersion).fromXML(),
                            pSUri, pSLocalName, pSName, poAttributes);
                } catch (Exception lePb) { // Convert in unique exception type...
                    // Reflection failures and version parse errors are wrapped so the whole parse
                    // stops with a single SAXException type.
                    throw new SAXException(lePb);
                }
            } else {
                throw new SAXException("Syntax error");
            }
        }

        @Override
        public void characters (char[] pacCh, int piStart, int piLength)
                throws SAXException {

            if (cbReadString) {
                // A parser may deliver one element's text in several chunks, so the chunks are
                // appended, not assigned.
                cSBuffer.append(pacCh, piStart, piLength);
            }
        }

        @Override
        public void endElement (String pSUri, String pSLocalName, String pSName)
                throws SAXException {

            if (cbReadString) {
                if ("name".equals(pSLocalName)) {
                    cSPluginName = cSBuffer.toString();
                } else if ("class".equals(pSLocalName)) {
                    try {
                        // The text is used untrimmed, so whitespace around the class name in the
                        // XML makes the lookup fail with a SAXException.
                        coPluginClass = Class.forName(cSBuffer.toString());
                    } catch (Exception lePb) {
                        throw new SAXException(lePb);
                    }
                }
                cbReadString = false;
                // Clears the state so the next captured element starts with an empty buffer.
                cSBuffer.setLength(0);
            } else if ("descriptor".equals(pSLocalName)) {
                if (cSPluginName == null) {
                    throw new SAXException("Plugin name is missing.");
                }
                if (coPluginClass == null) {
                    throw new SAXException("Plugin class is missing.");
                }
                // The name is set only here, once the whole descriptor is read, so the version
                // gets it no matter whether name came before or after version-descriptor.
                if (coVersion != null && coVersion instanceof ComponentVersion) {
                    ((ComponentVersion) coVersion).setPluginName(cSPluginName);
                }

                endDocument();
            }
        }
    }
}
