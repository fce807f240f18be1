package com.brasanix.vcore.xml.parsers;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Turns a string into SAX events: text before each '<' becomes characters, a start tag becomes
 * startElement with its name='value' attributes (and endElement at once for '/>'), and </name>
 * becomes endElement.
 */
public class SAXTokenizer {
	private ContentHandler	coHandler;

	public SAXTokenizer( ContentHandler poHandler ) {
		coHandler = poHandler;
	}

	public void setHandler( ContentHandler poHandler ) {
		coHandler = poHandler;
	}

	public void parse( String pSString )
		throws SAXException {
		int liStart;
		char[] lacString = pSString.toCharArray();
		char latTest;

		liStart = 0;
		for (int i = 0; i < lacString.length; i++) {
			latTest = lacString[i];
			if (latTest == '<') {
				// 1. Flush previous characters
				if (liStart != i) {
					coHandler.characters( lacString, liStart, i - liStart );
				}

				// liStart skips past the '<'.
				liStart = ++i;
				// Next char specify if a closing tag or no
				if (lacString[liStart] == '/') {
					// this is a closing tag. We wait until we've the ending
					// character
					do {
						i++;
					} while (lacString[i] != '>');
					String lSEndTag = new String( lacString, liStart + 1, i - liStart - 1 );
					coHandler.endElement( "", lSEndTag, lSEndTag );
				} else {
					// The tag name, then its attributes, until '>' or '/>'
					while (lacString[i] != '>' && lacString[i] != '/' &&
						!Character.isWhitespace( lacString[i] )) {
						i++;
					}
					String lSTag = new String( lacString, liStart, i - liStart );
					AttributesImpl loAttributes = new AttributesImpl();
					while (lacString[i] != '>' && lacString[i] != '/') {
						if (Character.isWhitespace( lacString[i] )) {
							i++;
							continue;
						}
						int liEqual = pSString.indexOf( '=', i );
						String lSName = pSString.substring( i, liEqual ).trim();
						for (i = liEqual + 1; Character.isWhitespace( lacString[i] ); i++) {
						}
						// The value runs up to the same quote that opens it
						int liEnd = pSString.indexOf( lacString[i], i + 1 );
						loAttributes.addAttribute( "", lSName, lSName, "CDATA", pSString.substring( i + 1, liEnd ) );
						i = liEnd + 1;
					}
					coHandler.startElement( "", lSTag, lSTag, loAttributes );
					if (lacString[i] == '/') {
						coHandler.endElement( "", lSTag, lSTag );
						i++;
					}
				}
				// Text resumes after the '>'
				liStart = i + 1;
			}
			// At this level we are outside a Tag
		}
	}
}
