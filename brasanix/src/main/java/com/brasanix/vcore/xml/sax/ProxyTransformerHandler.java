package com.brasanix.vcore.xml.sax;

import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.sax.TransformerHandler;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/**
 * <p>
 * A handler proxy of a transformer handler.
 * </p>
 */
public class ProxyTransformerHandler implements TransformerHandler {

	// Data
	private TransformerHandler coWrapped;

	// Constructor
	/**
	 * <p>
	 * The default constructor.
	 * </p>
	 */
	public ProxyTransformerHandler() {
		// No handler is wrapped yet. Every method would fail until setWrapped is called.
		this((TransformerHandler) null);
	}

	/**
	 * <p>
	 * Constructs a proxy wrapping the given transformer handler.
	 * </p>
	 */
	public ProxyTransformerHandler(TransformerHandler poWrapped) {
		super();
		setWrapped(poWrapped);
	}

	/**
	 * <p>
	 * Sets the wrapped handler.
	 * </p>
	 */
	public void setWrapped(TransformerHandler poWrapped) {
		// Replacing the wrapped handler between events sends later events, and transformer or
		// result calls, to the new target. Events already sent stay with the old one.
		coWrapped = poWrapped;
	}

	// TransformerHandler methods

	/**
	 * <p>
	 * Gets the system id.
	 * </p>
	 */
	public String getSystemId() {
		return coWrapped.getSystemId();
	}

	/**
	 * <p>
	 * Gets the xsl:transformer.
	 * </p>
	 */
	public Transformer getTransformer() {
		// This returns the wrapped handler's own transformer, so output properties or parameters
		// set on it apply to the wrapped handler's transformation.
		return coWrapped.getTransformer();
	}

	/**
	 * <p>
	 * Define the output.
	 * </p>
	 */
	public void setResult(Result result) throws IllegalArgumentException {
		// As in the TransformerHandler contract, the result must be set before startDocument, and
		// an invalid result raises IllegalArgumentException.
		coWrapped.setResult(result);
	}

	/**
	 * <p>
	 * Sets the system id.
	 * </p>
	 */
	public void setSystemId(String systemID) {
		// The wrapped handler uses this id as the base for resolving relative URIs.
		coWrapped.setSystemId(systemID);
	}

	// ContentHandler methods

	/**
	 * Notifies this of the occurrence of a set of character events.
	 */
	public void characters(char[] ch, int start, int length) throws SAXException {
		coWrapped.characters(ch, start, length);
	}

	/**
	 * Receive notification of the end of a document.
	 */
	public void endDocument() throws SAXException {
		// The wrapped handler receives the document end unfiltered, unlike in ProxyChainedHandler.
		coWrapped.endDocument();
	}

	/**
	 * Receive notification of the end of an element.
	 * 
	 * @param namespaceURI
	 *            is the element's Namespace URI, or the empty string.
	 * @param localName
	 *            is the element's local name, or the empty string.
	 * @param qName
	 *            is the element's qualified (prefixed) name, or the empty string.
	 */
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		coWrapped.endElement(namespaceURI, localName, qName);
	}

	/**
	 * Notifies the end of a namespace prefix scope.
	 */
	public void endPrefixMapping(String prefix) throws SAXException {
		coWrapped.endPrefixMapping(prefix);
	}

	/**
	 * Notifies the occurrence of ignorable whitespace.
	 */
	public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
		coWrapped.ignorableWhitespace(ch, start, length);
	}

	/**
	 * Notifies the occurrence of a processing instruction.
	 */
	public void processingInstruction(String target, String data) throws SAXException {
		coWrapped.processingInstruction(target, data);
	}

	/**
	 * Defines the locator of the document.
	 */
	public void setDocumentLocator(Locator locator) {
		coWrapped.setDocumentLocator(locator);
	}

	/**
	 * Notifies an un-processed entity.
	 */
	public void skippedEntity(String name) throws SAXException {
		coWrapped.skippedEntity(name);
	}

	/**
	 * Receives notification of the beginning of a document event.
	 */
	public void startDocument() throws SAXException {
		coWrapped.startDocument();
	}

	/**
	 * Receives notification of the begining of an element.
	 */
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
		// The attributes are forwarded unchanged and are only valid during this call.
		coWrapped.startElement(namespaceURI, localName, qName, atts);
	}

	/**
	 * Notifies the begining of a namespace prefix scope.
	 */
	public void startPrefixMapping(String prefix, String uri) throws SAXException {
		coWrapped.startPrefixMapping(prefix, uri);
	}

	// LexicalHandler methods

	/**
	 * Report an XML comment found in the document.
	 */
	public void comment(char[] ch, int start, int length) throws SAXException {
		// Lexical events go to the same wrapped handler as content events, because
		// TransformerHandler is also a LexicalHandler.
		coWrapped.comment(ch, start, length);
	}

	/**
	 * Report the end of a CDATA section.
	 */
	public void endCDATA() throws SAXException {
		coWrapped.endCDATA();
	}

	/**
	 * Report the end of DTD declarations.
	 */
	public void endDTD() throws SAXException {
		coWrapped.endDTD();
	}

	/**
	 * Report the end of an entity.
	 */
	public void endEntity(String name) throws SAXException {
		coWrapped.endEntity(name);
	}

	/**
	 * Report the start of a CDATA section.
	 */
	public void startCDATA() throws SAXException {
		coWrapped.startCDATA();
	}

	/**
	 * Report the start of DTD declarations, if any.
	 */
	public void startDTD(String name, String publicId, String systemId) throws SAXException {
		coWrapped.startDTD(name, publicId, systemId);
	}

	/**
	 * Report the beginning of some internal and external XML entities.
	 */
	public void startEntity(String name) throws SAXException {
		coWrapped.startEntity(name);
	}

	/**
	 * Receive notification of a notation declaration event.
	 * 
	 * @param name
	 *            The notation name.
	 * @param publicId
	 *            The notation public identifier, or null if not available.
	 * @param systemId
	 *            The notation system identifier, or null if not available.
	 * @throws SAXException
	 *             The application may raise an exception.
	 */
	public void notationDecl(String name, String publicId, String systemId) throws SAXException {
		// DTDHandler events are forwarded as well, so this proxy can stand in wherever the wrapped
		// handler is registered for all three roles.
		coWrapped.notationDecl(name, publicId, systemId);
	}

	/**
	 * Receive notification of an unparsed entity declaration event.
	 * 
	 * @param name
	 *            The unparsed entity's name.
	 * @param publicId
	 *            The entity's public identifier, or null if not available.
	 * @param systemId
	 *            The entity's system identifier.
	 * @param notationName
	 *            The name associated with the notation.
	 * @throws SAXException
	 *             The application may raise an exception.
	 */
	public void unparsedEntityDecl(String name, String publicId, String systemId, String notationName) throws SAXException {
		coWrapped.unparsedEntityDecl(name, publicId, systemId, notationName);
	}

}
