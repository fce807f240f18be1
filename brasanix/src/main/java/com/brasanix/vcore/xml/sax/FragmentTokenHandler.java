package com.brasanix.vcore.xml.sax;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.DefaultHandler;

/**
 * <p>
 * This class is the SAX token handler to process fragment elements.
 * </p>
 */
public class FragmentTokenHandler extends DefaultHandler {

	// Data
	private String cSName;
	private Attributes coAttributes;

	/**
	 * Method called to get the element's name.
	 */
	public String getTagName() {
		return cSName;
	}

	/**
	 * Method called to get the element's attributes.
	 */
	public Attributes getAttributes() {
		return coAttributes;
	}

	/**
	 * Receive notification of the start of a document.
	 */
	public void startDocument() throws SAXException {
		cSName = null;
		coAttributes = null;
	}

	/**
	 * Receive notification of the start of an element.
	 */
	public void startElement(String pSUri, String pSLocalName, String pSName, Attributes poAttributes) throws SAXException {
		// Attributes are copied because a SAX parser may reuse or change the object once
		// startElement returns.
		coAttributes = new AttributesImpl(poAttributes);
		cSName = pSName;
		// Parsing stops at the first element event, so each parse records exactly one token for
		// getTagName and getAttributes.
		SAXAbortParsingException.abortParsing();
	}

	/**
	 * Receive notification of the end of an element.
	 */
	public void endElement(String pSUri, String pSLocalName, String pSName) throws SAXException {
		coAttributes = null;
		// A closing tag is reported with a leading slash, so closing "item" gives "/item", and
		// attributes are cleared.
		cSName = '/' + pSName;
		SAXAbortParsingException.abortParsing();
	}

}
