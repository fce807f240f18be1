package com.brasanix.vcore.serial;

import com.brasanix.vcore.xml.sax.ChainedHandler;

import java.io.IOException;

import org.xml.sax.SAXException;

/**
 * VCore SAX decoder for SAX parsers.
 * Actually does nothing except holding a
 * {@link VCoreSAXHandler} instance.
 * This class is useful when preforming parsing
 * of XML code from a master SAX parser.
 */
public class VCoreSAXDecoder extends VCoreTextDecoder {

  /** Internal SAX Handler holder. */
  private final ChainedHandler coSAXHandler;

  /**
   * Creates a new VCore XML Decoder that can be
   * added to a XML parser as a SAX2 Content Handler.
   * This Decoder never closes itself.
   */
  public VCoreSAXDecoder() {
    // The handler is created once and every getSAXHandler call returns this same instance, so its
    // state is shared by all parsers it is given to.
    coSAXHandler = new VCoreSAXHandler();
  }

  /**
   * Input arrives only through the enclosing parser calling the handler, so the source is ignored.
   * Hints set on this decoder are never passed to that handler.
   */
  public void connect(final Object poSource)
    throws SerialException {
    /** No action required */
  }

  public void disconnect() {
    /** No action required */
  }

  /**
   * Returns this decoder's SAX handler, which
   * can be used within a XML parser to generate
   * serial output.
   *
   * @return this decoder's SAX handler.
   */
  public ChainedHandler getSAXHandler() {
    return coSAXHandler;
  }

  public boolean hasNext()
    throws SAXException, IOException {

    // Always returns false since this decoder is not
    // intended to be directly used.

    return false;
  }

  public Object decodeNext() {

    // Always returns null since this decoder is not
    // intended to be directly used.

    return null;
  }

}
