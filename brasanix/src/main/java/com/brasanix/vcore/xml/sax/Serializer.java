package com.brasanix.vcore.xml.sax;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Set;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.ext.LexicalHandler;
import org.xml.sax.helpers.DefaultHandler;

/**
 * <p>
 * This implementation of the SAX content/lexical handler allows to serialize xml events into a given writer.
 * </p>
 */
public class Serializer extends DefaultHandler implements LexicalHandler {

	/**
	 * The writer is null unless it is given at construction or by setOutput, and it must be set
	 * before the first event.
	 */
	private Writer coWriter;
	/**
	 * These are tag names whose end tag is followed by a newline. They are matched on the
	 * qualified name, or the local name when that is empty. Null means none.
	 */
	private final Set<String> /*of String*/coBRedTags;

	/**
	 * Constructs a serializer.
	 */
	public Serializer() {
		this(null, null);
	}

	/**
	 * Constructs a serializer.
	 */
	public Serializer(Set<String> poBRedTags) {
		this(null, poBRedTags);
	}

	/**
	 * Constructs a serializer writing into a given writer.
	 */
	public Serializer(Writer poWriter) {
		this(poWriter, null);
	}

	/**
	 * Constructs a serializer writing into a given writer.
	 */
	public Serializer(Writer poWriter, Set<String> poBRedTags) {
		coWriter = poWriter;
		coBRedTags = poBRedTags;
	}

	/**
	 * <p>
	 * Sets the destination to output to.
	 * </p>
	 */
	public void setOutput(Writer poWriter) {
		coWriter = poWriter;
	}

	/**
	 * <p>
	 * Gets the destination to output to.
	 * </p>
	 */
	public Writer getOutput() {
		return this.coWriter;
	}

	/**
	 * Receive notification of character data inside an element.
	 */
	public void characters(char[] ch, int start, int length) throws SAXException {
		try {
			// The text is written exactly as received; no characters are escaped here.
			coWriter.write(ch, start, length);
		} catch (IOException leIO) {
			throw new SAXException(leIO);
		}
	}

	/**
	 * Receive notification of the end of the document.
	 */
	public void endDocument() throws SAXException {
		try {
			// The writer is only flushed and never closed; the caller keeps ownership of it.
			coWriter.flush();
		} catch (IOException leIO) {
			throw new SAXException(leIO);
		}
	}

	/**
	 * Receive notification of the end of an element.
	 */
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		try {
			// When there is no qualified name, the local name is used, matching what startElement
			// wrote.
			if (qName == null || qName.length() == 0) {
				coWriter.write(new StringBuilder().append("</").append(localName).append(">").toString());
				if (coBRedTags != null && coBRedTags.contains(localName)) {
					coWriter.write("\n");
				}
			} else {
				coWriter.write(new StringBuilder().append("</").append(qName).append(">").toString());
				if (coBRedTags != null && coBRedTags.contains(qName)) {
					coWriter.write("\n");
				}
			}
		} catch (IOException leIO) {
			throw new SAXException(leIO);
		}
	}

	/**
	 * End the scope of a prefix-URI mapping.
	 */
	public void endPrefixMapping(String prefix) throws SAXException {
	}

	/**
	 * Receive notification of ignorable whitespace in element content.
	 */
	public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
		try {
			coWriter.write(ch, start, length);
		} catch (IOException leIO) {
			throw new SAXException(leIO);
		}
	}

	/**
	 * Receive notification of a processing instruction.
	 */
	public void processingInstruction(String target, String data) throws SAXException {
		try {
			// For target "xml-stylesheet" and data "href='a.xsl'", this writes <?xml-stylesheet
			// href='a.xsl'?>. The space is written even when data is empty.
			coWriter.write(new StringBuilder().append("<?").append(target).append(" ").append(data).append("?>").toString());
		} catch (IOException leIO) {
			throw new SAXException(leIO);
		}
	}

	/**
	 * Receive an object for locating the origin of SAX document events.
	 */
	public void setDocumentLocator(Locator locator) {
	}

	/**
	 * Receive notification of a skipped entity.
	 */
	public void skippedEntity(String name) throws SAXException {
	}

	/**
	 * Receive notification of the beginning of the document.
	 */
	public void startDocument() throws SAXException {
		try {
			// The declared encoding is OutputStreamWriter's name for it, which may be a historical
			// name such as "UTF8". Any other writer is declared as UTF-8 regardless of its real
			// encoding.
			if (coWriter instanceof OutputStreamWriter) {
				coWriter.write(new StringBuilder().append("<?xml version=\"1.0\" encoding=\"").append(((OutputStreamWriter) coWriter).getEncoding()).append("\"?>\n").toString());
			} else {
				coWriter.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
			}
		} catch (IOException leIO) {
			throw new SAXException(leIO);
		}
	}

	/**
	 * Receive notification of the beginning of an element.
	 */
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
		try {
			if (qName == null || qName.length() == 0) {
				coWriter.write(new StringBuilder().append("<").append(localName).toString());
			} else {
				coWriter.write(new StringBuilder().append("<").append(qName).toString());
			}
			// Attributes are written in reverse order
			for (int i = atts.getLength(); i-- > 0;) {
				// Namespace declarations appear only if the parser reports them as attributes,
				// since prefix-mapping events write nothing.
				String attQName = atts.getQName(i);
				if (attQName == null || attQName.length() == 0) {
					coWriter.write(new StringBuilder().append(" ").append(atts.getLocalName(i)).append("=\"").append(atts.getValue(i)).append('"').toString());
				} else {
					coWriter.write(new StringBuilder().append(" ").append(atts.getQName(i)).append("=\"").append(atts.getValue(i)).append('"').toString());
				}
			}
			// The start tag is always closed with '>', so empty elements are written as a start
			// and end pair, never as a self-closed tag.
			coWriter.write('>');
		} catch (IOException leIO) {
			throw new SAXException(leIO);
		}
	}

	/**
	 * Begin a new mapping between a prefix and a URI.
	 */
	public void startPrefixMapping(String prefix, String uri) throws SAXException {
	}

	// LexicalHandler implementation

	/**
	 * Report an XML comment found in the document.
	 */
	public void comment(char[] ch, int start, int length) throws SAXException {
		try {
			// The comment text is written as received between the delimiters.
			coWriter.write("<!--");
			coWriter.write(ch, start, length);
			coWriter.write("-->");
		} catch (IOException leIO) {
			throw new SAXException(leIO);
		}
	}

	/**
	 * Report the end of a CDATA section.
	 */
	public void endCDATA() throws SAXException {
		try {
			coWriter.write("]]>");
		} catch (IOException leIO) {
			throw new SAXException(leIO);
		}
	}

	/**
	 * Report the end of DTD declarations.
	 */
	public void endDTD() throws SAXException {
		try {
			// This closes the DOCTYPE opened in startDTD; no internal subset is written between
			// them.
			coWriter.write(">");
		} catch (IOException leIO) {
			throw new SAXException(leIO);
		}
	}

	/**
	 * Report the end of an entity.
	 */
	public void endEntity(String name) throws SAXException {
	}

	/**
	 * Report the start of a CDATA section.
	 */
	public void startCDATA() throws SAXException {
		try {
			coWriter.write("<![CDATA[");
		} catch (IOException leIO) {
			throw new SAXException(leIO);
		}
	}

	/**
	 * Report the start of DTD declarations, if any.
	 */
	public void startDTD(String name, String publicId, String systemId) throws SAXException {
		try {
			// The closing '>' is left to endDTD.
			coWriter.write(new StringBuilder().append("<!DOCTYPE ").append(name).toString());
			// With a public id this writes PUBLIC "pub" "sys"; otherwise, with a system id, it writes SYSTEM "sys".
			if (publicId != null) {
				coWriter.write(new StringBuilder().append(" PUBLIC \"").append(publicId).append("\" \"").append(systemId).append('"').toString());
			} else if (systemId != null) {
				coWriter.write(new StringBuilder().append(" SYSTEM \"").append(systemId).append('"').toString());
			}
		} catch (IOException leIO) {
			throw new SAXException(leIO);
		}
	}

	/**
	 * Report the beginning of some internal and external XML entities.
	 */
	public void startEntity(String name) throws SAXException {
	}

}
