package com.brasanix.vcore.xml.parsers;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

/**
 * Turns a string into SAX events: text before each '<' becomes characters, and </name> becomes
 * endElement. Start tags are passed over without startElement.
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
					// Wait until the end of not-empty tag
					while (lacString[i++] != '>' && lacString[i++] != '/' &&
						!Character.isWhitespace( lacString[i] )) {
					}
				}
			}
			// At this level we are outside a Tag
		}
	}
}
