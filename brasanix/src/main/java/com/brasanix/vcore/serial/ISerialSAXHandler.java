package com.brasanix.vcore.serial;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX content handler that allows attaching an external SAX handler to it in order to build
 * objects easily.
 * 
 *
 */
public interface ISerialSAXHandler extends ContentHandler {

	/**
	 * Registers an external handler that will be used to buid object, under certain conditions (i.e. attributes have been
	 * found in the current XML stream).
	 * 
	 * @param poHandler The handler that will be used for processing the following XML attributes
	 * @throws SAXException If there is already one handler attached
	 */
	public void registerExternalizableHandler(final DefaultHandler poHandler) throws SAXException;
	
	/**
	 * Unregisters the external handler that was enabled for processing XML streams.
	 * 
	 * @throws SAXException If no external handler was registered
	 */
	public void unregisterExternalizableHandler() throws SAXException;
}
