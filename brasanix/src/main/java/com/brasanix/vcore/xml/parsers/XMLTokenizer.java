/*
 * Splits a character stream into tokens. A markup token runs from '<' through the next '>'. A text
 * token runs up to the next '<', which is held in ciPushBack and starts the following token; -1
 * means no character is held.
 */
package com.brasanix.vcore.xml.parsers;

import java.io.IOException;
import java.io.Reader;

public class XMLTokenizer {
	private Reader coInput = null;
	private int ciPushBack = -1;
	private String cSCurrent;

	public void connect( Reader poInput ) {
		coInput = poInput;
		ciPushBack = -1;
	}
	
	public Reader getSource() {
		return coInput;
	}

	public int getNextChar() {
		return ciPushBack;
	}

	public String getCurrentToken() {
		return cSCurrent;
	}

	public String getNextToken() throws IOException {
		int liNextChar;
		StringBuffer lSBuffer = new StringBuffer();

		if (ciPushBack == -1) {
			liNextChar = coInput.read();
		} else {
			liNextChar = ciPushBack;
			ciPushBack = -1;
		}
		// An empty string marks the end of input.
		if (liNextChar == -1)
			return lSBuffer.toString();

		lSBuffer.append( (char) liNextChar );
		if (liNextChar == '<') {
			do {
				liNextChar = coInput.read();
				if (liNextChar == -1)
					return lSBuffer.toString();
				lSBuffer.append( (char) liNextChar );
			} while (liNextChar != '>');
		} else {
			while ((liNextChar = coInput.read()) != '<') {
				if (liNextChar == -1)
					break;
				lSBuffer.append( (char) liNextChar );
			}
			ciPushBack = liNextChar;
		}
		cSCurrent = lSBuffer.toString();
		return cSCurrent;
	}
}
