package com.brasanix.vcore.xml.sax;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * <p>
 * Simple deserializer handler.
 * </p>
 */
public class SequenceDeserializerHandler extends DeserializerHandler {

	/**
	 * This counts the nesting depth of elements named exactly like the root tag. Other prefixed
	 * elements do not change it.
	 */
	private int ciEndNotifier;
	private String cSRootTag;

	/**
	 * <p>
	 * Default constructor.
	 * </p>
	 */
	public SequenceDeserializerHandler() {
		super();
	}

	/**
	 * <p>
	 * Constructs a Deserializer with a prefix for element names.
	 * </p>
	 */
	public SequenceDeserializerHandler(String pSPrefix) {
		super(pSPrefix);
	}

	/**
	 * Receive notification of the beginning of a document.
	 */
	public void startDocument() throws SAXException {
		cSRootTag = null;
		ciEndNotifier = 0;
		super.startDocument();
	}

	/**
	 * Receive notification of the beginning of an element.
	 */
	public void startElement(String pSUri, String pSLocalName, String pSName, Attributes poAttributes) throws SAXException {
		// Elements without the prefix never affect root tracking, but their start events still
		// reach the base class.
		if (pSName.startsWith(cSPrefix)) {
			if (cSRootTag == null) {
				// The first prefixed element fixes the root tag until the next startDocument.
				cSRootTag = pSName;
			}
			if (pSName.equals(cSRootTag)) {
				ciEndNotifier++;
			}
		}
		super.startElement(pSUri, pSLocalName, pSName, poAttributes);
	}

	/**
	 * Receive notification of the end of an element.
	 */
	public void endElement(String pSUri, String pSLocalName, String pSName) throws SAXException {
		// End events without the prefix are dropped here and not passed to the base class.
		if (pSName.startsWith(cSPrefix)) {
			// Delegate to super's implementation
			super.endElement(pSUri, pSLocalName, pSName);
			// If an "end of sequence" notifying element is closed : manage it.
			if (cSRootTag != null && pSName.equals(cSRootTag)) {
				// The outermost root element is closed: the sequence ends.
				if (--ciEndNotifier == 0) {
					// For <p:r><p:r/></p:r> the count goes 1, 2, 1, 0. With no manager, parsing
					// stops by the abort exception; otherwise endDocument is called while the
					// parser continues.
					if (coManager == null) {
						SAXAbortParsingException.abortParsing();
					} else {
						endDocument();
					}
				}
			}
		}
	}

}
