package com.brasanix.vcore.xml.sax;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

/**
 * <p>
 * This class is a proxy handler used to parse an included file.
 * </p>
 */
public class IncludeProxyHandler extends ProxyDefaultHandler {

	/**
	 * <p>
	 * Constructs a proxy handler without a wrapped handler.
	 * </p>
	 */
	public IncludeProxyHandler() {
		// setHandler must be called before any event, since the base class forwards without
		// checking for null.
		super();
	}

	/**
	 * <p>
	 * Constructs a proxy handler wrapping the given one.
	 * </p>
	 */
	public IncludeProxyHandler(ContentHandler poWrapped) {
		// Every event except the document start and end reaches the wrapped handler, so the
		// included content merges into the enclosing document's stream.
		super(poWrapped);
	}

	/**
	 * Hide the beginning of the document when parsing an include file embedded in an other file.
	 */
	@Override
	public void startDocument() throws SAXException {
	}

	/**
	 * Hide the end of the document when parsing an include file embedded in an other file.
	 */
	@Override
	public void endDocument() throws SAXException {
	}

}
