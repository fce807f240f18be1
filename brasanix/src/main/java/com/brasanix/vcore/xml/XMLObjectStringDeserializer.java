package com.brasanix.vcore.xml;

import com.brasanix.vcore.xml.parsers.FragmentXMLParser;
import com.brasanix.vcore.xml.sax.SequenceDeserializerHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

import org.xml.sax.SAXException;

/**
 * <div>Title      : XMLObjectStringDeserializer</div>
 * <div>Description: A type-specific SAX Parser. It parses an object of
 * the matching type and returns the retrieved object.</div>
 *
 */
public class XMLObjectStringDeserializer implements XMLObjectDeserializer {
    /** The parser used to parse incoming XML objects */
    private final FragmentXMLParser coParser;
    /** The notifier used to notify registered listeners */
    private final SequenceDeserializerHandler coNotifier;


    /**
     * <div>Title      : XMLObjectStringDeserializer</div>
     * <div>Description: Standard constructor</div>
     */
    public XMLObjectStringDeserializer() {
        super();
        // Creates an XML Parser
        this.coParser = new FragmentXMLParser();
        this.coNotifier = new SequenceDeserializerHandler();
        // The notifier is the parser's handler, so each parse feeds its events straight into it.
        this.coParser.setHandler(this.coNotifier);
    }

    /**
     * <div>Title      : XMLObjectStringDeserializer</div>
     * <div>Description: Standard constructor</div>
     * @param pSPrefix XML prefix to lookg for on the starting prefixes.
     */
    public XMLObjectStringDeserializer(String pSPrefix) {
        super();
        // Creates an XML Parser
        this.coParser = new FragmentXMLParser();
        this.coNotifier = new SequenceDeserializerHandler(pSPrefix);
        this.coParser.setHandler(this.coNotifier);
    }

    /**
     * Connects the object to an InputStream
     * @param poInputStream the input stream to use as a source.
     */
    public void connect(InputStream poInputStream) {
        this.coParser.connect(poInputStream);
    }

    /**
     * Connects the object to a Reader
     * @param poReader Reader to use as a source.
     */
    public void connect(Reader poReader) {
        this.coParser.connect(poReader);
    }

    /**
     * Connects the object to a string of XML code.
     * @param pSXMLCode Source code of a fragment of code to parse.
     */
    public void connect(String pSXMLCode) {
        this.coParser.connect(pSXMLCode);
    }

    /**
     * Disconnects the object.
     */
    public void disconnect() {
        this.coParser.disconnect();
    }

    /**
     * Parses the source XML code and returns the resulting object.
     * @return the parsed object.
     * @throws IOException if an I/O error occured.
     * @throws SAXException if the lower layer failed to build the returned object.
     */
    public Object nextObject() throws IOException, SAXException {
        // Parses an XML Fragment
        this.coParser.parse();
        // The reply is read only after parse() returns, once the notifier has received the
        // fragment's events.
        return this.coNotifier.getReplyObject();
    }
}
