package com.brasanix.vcore.xml.sax;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * <p>
 * A default handler that is a proxy to a given handler. Allows to filter or trace SAX events.
 * </p>
 */
public class ProxyDefaultHandler extends DefaultHandler {

	// Data
	private ContentHandler coWrapped;

	// Constructors
	/**
	 * <p>
	 * Constructs a default proxy handler.
	 * </p>
	 */
	public ProxyDefaultHandler() {
		// No handler is wrapped yet. Every forwarding method would fail until setHandler is
		// called.
		this((ContentHandler) null);
	}

	/**
	 * <p>
	 * Constructs a default proxy handler.
	 * </p>
	 */
	public ProxyDefaultHandler(ContentHandler poWrapped) {
		// Only ContentHandler events are forwarded. DTD, entity-resolution and error callbacks
		// keep the DefaultHandler behaviour.
		super();
		setHandler(poWrapped);
	}

	/**
	 * Set the wrapped content handler.
	 */
	public void setHandler(ContentHandler poWrapped) {
		// The handler may be swapped between events; later events go to the new one.
		coWrapped = poWrapped;
	}

	/**
	 * Method notified for character events.
	 */
	public void characters(char[] ch, int start, int length) throws SAXException {
		coWrapped.characters(ch, start, length);
	}

	/**
	 * Method notified for end document events.
	 */
	public void endDocument() throws SAXException {
		coWrapped.endDocument();
	};

	/**
	 * Method notified for end element events.
	 */
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		coWrapped.endElement(namespaceURI, localName, qName);
	}

	/**
	 * Method notified for end prefix mapping.
	 */
	public void endPrefixMapping(String prefix) throws SAXException {
		coWrapped.endPrefixMapping(prefix);
	}

	/**
	 * Method notified by ignorable whitespace.
	 */
	public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
		coWrapped.ignorableWhitespace(ch, start, length);
	}

	/**
	 * Method notified by processing instructions.
	 */
	public void processingInstruction(String target, String data) throws SAXException {
		coWrapped.processingInstruction(target, data);
	}

	/**
	 * Set a document locator for error messages.
	 */
	public void setDocumentLocator(Locator locator) {
		coWrapped.setDocumentLocator(locator);
	}

	/**
	 * Method notified by skipped entities.
	 */
	public void skippedEntity(String name) throws SAXException {
		coWrapped.skippedEntity(name);
	}

	/**
	 * Method notified at beginning of parsing.
	 */
	public void startDocument() throws SAXException {
		coWrapped.startDocument();
	}

	/**
	 * Method notified at beginning of an element.
	 */
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
		// The attributes object is passed on as received, not copied, so it is only valid during
		// this call.
		coWrapped.startElement(namespaceURI, localName, qName, atts);
	}

	/**
	 * Method notified at beginning of a prefix mapping.
	 */
	public void startPrefixMapping(String prefix, String uri) throws SAXException {
		coWrapped.startPrefixMapping(prefix, uri);
	}

}
