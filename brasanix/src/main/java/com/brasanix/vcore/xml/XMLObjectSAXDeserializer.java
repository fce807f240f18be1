package com.brasanix.vcore.xml;

import com.brasanix.vcore.xml.sax.ChainedHandler;
import com.brasanix.vcore.xml.sax.SequenceDeserializerHandler;

import java.io.IOException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * <div>Title      : XMLObjectSAXDeserializer</div>
 * <div>Description: A type-specific SAX Parser. It parses an object of the
 * matching type and returns the retrieved object.</div>
 *
 */
public class XMLObjectSAXDeserializer extends ChainedHandler implements XMLObjectDeserializer {

    /** The start element */
    private String cSStartElement;
    /** XML element index */
    private int ciIndex;
    /** The notifier used to notify registered listeners */
    private final SequenceDeserializerHandler coNotifier;


    /**
     * <div>Title      : XMLObjectSAXDeserializer</div>
     * <div>Description: Standard constructor</div>
     */
    public XMLObjectSAXDeserializer() {
        super();
        this.coNotifier = new SequenceDeserializerHandler();
    }

    /**
     * <div>Title      : XMLObjectSAXDeserializer</div>
     * <div>Description: Standard constructor</div>
     * @param pSPrefix XML prefix to lookg for on the starting prefixes.
     */
    public XMLObjectSAXDeserializer(String pSPrefix) {
        super();
        this.coNotifier = new SequenceDeserializerHandler(pSPrefix);
    }

    /**
     * Returns the next object in the stream.
     * @return the reply as a generic Object.
     * @throws java.io.IOException if an I/O error occurred.
     * @throws org.xml.sax.SAXException if the lower layer failed to build the returned object.
     */
    public Object nextObject() throws IOException, SAXException {
        return this.coNotifier.getReplyObject();
    }

    /**
     * Receive notification of character data.
     * @param ch The characters.
     * @param start The start position in the character array.
     * @param length The number of characters to use from the character array.
     * @exception org.xml.sax.SAXException Any SAX exception, possibly wrapping another exception.
     * @see org.xml.sax.ContentHandler#characters
     */
    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        this.coNotifier.characters(ch, start, length);
    }

    /**
     * Receive notification of the end of the document.
     * @exception org.xml.sax.SAXException Any SAX exception, possibly wrapping another exception.
     * @see org.xml.sax.ContentHandler#endDocument
     */
    @Override
    public void endDocument() throws SAXException {
        super.endDocument();
        this.coNotifier.endDocument();
    }

    /**
     * Receive notification of the end of an element.
     * @param uri The Namespace URI, or the empty string if the
     * element has no Namespace URI or if Namespace
     * processing is not being performed.
     * @param localName The local name (without prefix), or the empty
     * string if Namespace processing is not being
     * performed.
     * @param qName The qualified name (with prefix), or the empty
     * string if qualified names are not available.
     * @exception org.xml.sax.SAXException Any SAX exception, possibly wrapping another exception.
     * @see org.xml.sax.ContentHandler#endElement
     */
    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // The notifier receives the end tag before the depth check, so it sees the closing root
        // element before endDocument is raised.
        this.coNotifier.endElement(uri, localName, qName);
        if (qName.equals(this.cSStartElement)) {
            // When the depth reaches 0 the outermost element has closed and the end of the
            // document is signalled without waiting for the parser. For <a><a/></a> the depth runs
            // 1, 2, 1, 0.
            if ((--this.ciIndex) <= 0) {
                this.endDocument();
            }
        }
    }

    /**
     * Receive notification of the beginning of the document.
     * @exception org.xml.sax.SAXException Any SAX exception, possibly wrapping another exception.
     * @see org.xml.sax.ContentHandler#startDocument
     */
    @Override
    public void startDocument() throws SAXException {
        // The notifier starts before the chained handler. endDocument ends the chained handler
        // first, so the notifier wraps it on both sides.
        this.coNotifier.startDocument();
        super.startDocument();
    }

    /**
     * Receive notification of the beginning of an element.
     * @param uri The Namespace URI, or the empty string if the
     * element has no Namespace URI or if Namespace
     * processing is not being performed.
     * @param localName The local name (without prefix), or the empty
     * string if Namespace processing is not being
     * performed.
     * @param qName The qualified name (with prefix), or the empty
     * string if qualified names are not available.
     * @param attributes Attributes attached to the element
     * @exception org.xml.sax.SAXException Any SAX exception, possibly wrapping another exception.
     * @see org.xml.sax.ContentHandler#startElement
     */
    @Override
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) throws SAXException {
        // The first element seen fixes the name whose nesting depth is tracked. It is not reset
        // when that element closes, so the same name stays watched for the life of the instance.
        if (this.cSStartElement == null) {
            // The first element is the one we look for at the ends
            this.cSStartElement = qName;
            this.ciIndex = 1;
        } else {
            // Adds one to the index
            if (qName.equals(this.cSStartElement)) {
                // Only elements with the same name as the first one change the depth.
                this.ciIndex++;
            }
        }
        // Fires the start element on the notifier
        this.coNotifier.startElement(uri, localName, qName, attributes);
    }

}
