package com.brasanix.vcore.xml.sax;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/**
 * <p>
 * A chained handler that is a proxy to the previous handler in the chain. Allows to simply parse inside a given structure.
 * </p>
 */
public class ProxyChainedHandler extends ChainedHandler {

	// Data
	private ContentHandler coWrapped;
	/**
	 * When true, document start and end events reach only the ChainedHandler base and not the
	 * wrapped handler.
	 */
	private boolean cbFilterDocumentEvts;
	/**
	 * This is the depth of open elements seen by this handler. Its return to zero marks the close
	 * of the element that opened the scope.
	 */
	private int ciLevel;

	// Constructors
	/**
	 * <p>
	 * Constructs a default proxy chained handler.
	 * </p>
	 */
	public ProxyChainedHandler() {
		// Document events are filtered by default. The wrapped handler stays null until setHandler
		// is called.
		this(null, true);
	}

	/**
	 * <p>
	 * Constructs a default chained handler.
	 * </p>
	 */
	public ProxyChainedHandler(ContentHandler poWrapped) {
		this(poWrapped, true);
	}

	/**
	 * <p>
	 * Constructs a default chained handler.
	 * </p>
	 */
	public ProxyChainedHandler(ContentHandler poWrapped, boolean pbFilterDocumentEvts) {
		setHandler(poWrapped);
		cbFilterDocumentEvts = pbFilterDocumentEvts;
	}

	/**
	 * Set the wrapped content handler.
	 */
	public void setHandler(ContentHandler poWrapped) {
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
		if (!cbFilterDocumentEvts) {
			coWrapped.endDocument();
		}
		// The wrapped handler receives the end before the base class does, the reverse of the
		// order in startDocument.
		super.endDocument();
	};

	/**
	 * Method notified for end element events.
	 */
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		// Forwarding comes before the decrement. For <a><b/></a> the levels go 1, 2, 1, 0, so
		// endDocument fires right after </a> is forwarded.
		coWrapped.endElement(namespaceURI, localName, qName);
		// end element. is it the top/embed element ?
		if (--ciLevel == 0) {
			// end the whole document parsing
			endDocument();
		}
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
		// The base class starts first, then the wrapped handler, mirroring endDocument.
		super.startDocument();
		if (!cbFilterDocumentEvts) {
			coWrapped.startDocument();
		}
	}

	/**
	 * Method notified at beginning of an element.
	 */
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
		coWrapped.startElement(namespaceURI, localName, qName, atts);
		ciLevel++;
	}

	/**
	 * Method notified at beginning of a prefix mapping.
	 */
	public void startPrefixMapping(String prefix, String uri) throws SAXException {
		coWrapped.startPrefixMapping(prefix, uri);
	}

}
