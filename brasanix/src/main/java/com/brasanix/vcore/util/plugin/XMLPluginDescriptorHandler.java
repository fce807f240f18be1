package com.brasanix.vcore.util.plugin;

import com.brasanix.vcore.io.ResourceResolver;
import com.brasanix.vcore.xml.sax.ChainedHandler;
import com.brasanix.vcore.xml.sax.DefaultChainedHandlersManager;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * XML plugin descriptor handler, implemented as a dynamic proxy. It loads a
 * DefaultPluginDescriptor, or a subclass mentionned in the XML file, into which
 * all the properties are loaded, and the mechanism dynamically forwards the
 * IPluginDescriptor method calls to the loaded descriptor.
 *
 * @see java.lang.reflect.Proxy
 */
public class XMLPluginDescriptorHandler<T> implements InvocationHandler {

    /**
     * This holds the plugin interface passed to loadDescriptor, not the concrete descriptor class.
     * The proxy implements only this interface.
     */
    private final Class<? extends T> coDescriptorClass;
    /**
     * This stays null until the opening "descriptor" tag is parsed, and every proxied call is
     * forwarded to it.
     */
    DefaultPluginDescriptor coDescriptor;

    /**
     * Loads a plugin descriptor from a XML plugin file which is stored as a
     * resource file.
     *
     * @param poPluginInterface the plugin's interface class.
     * @param pSDescriptorFile  The name of an XML file in the class path.
     * @return A proxy implementing the specified plugin interface.
     * @throws IOException if there is an error loading the file.
     * @throws SAXException if there is an error parsing the XML associated
     * with this.
     */
    public static <T> T loadDescriptor (Class<T> poPluginInterface,
                                        String pSDescriptorFile)
            throws SAXException, IOException {

        // The XML is fully parsed in the constructor, so a malformed file throws before any proxy
        // exists.
        XMLPluginDescriptorHandler<T> loHandler = new XMLPluginDescriptorHandler<>(poPluginInterface, pSDescriptorFile);
        Class<? extends T> loDescriptorClass = loHandler.getDescriptorClass();
        // The proxy implements only the category interface. Methods of the impl class that the
        // interface does not declare cannot be reached through it, and casting the proxy to
        // DefaultPluginDescriptor fails.
        return (T) Proxy.newProxyInstance(loDescriptorClass.getClassLoader(),
                new Class[] { loDescriptorClass }, loHandler);
    }

    /**
     * Parses the given descriptor file into a plugin descriptor.
     */
    private XMLPluginDescriptorHandler (Class<T> poPluginInterface,
                                        String pSDescriptorFile)
            throws SAXException, IOException {

        coDescriptorClass = poPluginInterface;

        XMLReader loXMLReader = XMLReaderFactory.createXMLReader();
        // Descriptors are self-contained: external entities are not resolved
        loXMLReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        loXMLReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        loXMLReader.setContentHandler(new DefaultChainedHandlersManager(new XMLFileHandler()));
        try (InputStream loStream = ResourceResolver.getInstance().openResourceStream(pSDescriptorFile)) {
            loXMLReader.parse(new InputSource(loStream));
        }
    }

    /**
     * Return the descriptor class
     * @return the descriptor class associated with this
     */
    public Class<? extends T> getDescriptorClass () {
        return coDescriptorClass;
    }

    /**
     * Dynamic forwarding mechanism of the plugin descriptor's calls to
     * another physical plugin descriptor, an instance of
     * DefaultPluginDescriptor or a subclass of it.
     *
     * @param poProxy the proxy.
     * @param poMethod the method invoked by the proxy.
     * @param paoArgs the arguments passed.
     * @return the object returned by the invoked method, or null if void.
     */
    @Override
    public Object invoke (Object poProxy, Method poMethod, Object[] paoArgs)
            throws Throwable {

        // Every call, including equals, hashCode and toString, goes to the loaded descriptor. An
        // exception thrown there reaches proxy callers as thrown by the descriptor.
        try {
            return poMethod.invoke(coDescriptor, paoArgs);
        } catch (InvocationTargetException lePb) {
            throw lePb.getCause();
        }
    }

    private class XMLFileHandler extends ChainedHandler {

        XMLFileHandler () {}

        @Override
        public void startElement (String pSUri,
                                  String pSLocalName,
                                  String pSName,
                                  Attributes poAttributes)
                throws SAXException {
            // The root element must be "descriptor". Its optional "impl" attribute names a
            // DefaultPluginDescriptor subclass, such as DefaultDataPluginDescriptor, whose handler
            // can read the extra elements.
            if ("descriptor".equals(pSLocalName)) {
                String lSPluginImpl = poAttributes.getValue("impl");
                if (lSPluginImpl == null) {
                    coDescriptor = new DefaultPluginDescriptor();
                } else {
                    try {
                        // The named class needs an accessible no-arg constructor. A class that is
                        // not a DefaultPluginDescriptor fails the cast, and every such failure
                        // becomes a SAXException.
                        coDescriptor = (DefaultPluginDescriptor) Class.forName(lSPluginImpl).newInstance();
                    } catch (Exception lePb) {
                        throw new SAXException(lePb);
                    }
                }
                // The descriptor's own handler parses the child elements and the closing tag.
                startSubParse(coDescriptor.fromXML());
            } else {
                throw new SAXException("Syntax error");
            }
        }

        @Override
        protected void endOfSubParse (ChainedHandler pPoSubHandler)
                throws SAXException {

            // Once the descriptor's handler finishes, the whole file is considered done.
            endDocument();
        }
    }

}
