package com.brasanix.vcore.serial;

import com.brasanix.vcore.xml.parsers.FragmentXMLParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.URL;
import java.util.NoSuchElementException;

import org.xml.sax.SAXException;

/**
 * VCore XML stream decoder.
 * Takes a well formed XML serialized
 * data flow and interprets it
 * as a stream of Java objects.
 */
public class VCoreXMLDecoder extends VCoreTextDecoder {

  /** XML Parser. */
  private final FragmentXMLParser coParser;

  /** SAX handler used to generate avatars and objects. */
  private final VCoreSAXHandler coHandler;

  /** Last reply returned by the internal SAX handler. */
  private Object coNextReply;

  /** Stream this decoder opened itself from a File or URL, closed on disconnect. */
  private InputStream coOwnedStream;

  /**
   * Creates a new VCore XML Decoder
   * for non standard Java object input.
   */
  public VCoreXMLDecoder() {

    // Set the handler that will generate replies...

    coParser = new FragmentXMLParser();
    coHandler = new VCoreSAXHandler();
    coParser.setHandler(coHandler);
  }

  /**
   * Creates a new VCore XML Decoder
   * reading XML code from a stream.
   *
   * @param poInputStream stream that
   * contains the XML serialized data.
   */
  public VCoreXMLDecoder(final InputStream poInputStream) {
    // Delegates first so the parser and handler exist before connect uses them.
    this();
    connect(poInputStream);
  }

  /**
   * Creates a new VCore XML Decoder
   * reading XML code from a character stream.
   *
   * @param poReader character stream that
   * contains the XML serialized data.
   */
  public VCoreXMLDecoder(final Reader poReader) {
    this();
    connect(poReader);
  }

  /**
   * Creates a new VCore XML Decoder
   * reading XML code from a character string.
   *
   * @param pSXMLCode string that contains
   * the XML serialized data.
   */
  public VCoreXMLDecoder(final String pSXMLCode) {
    this();
    connect(pSXMLCode);
  }

  /**
   * File and URL are turned into byte streams and handled as InputStream. Any IOException while
   * opening is wrapped in SerialException. Any other type throws IllegalArgumentException, and
   * null fails at getClass.
   */
  public void connect(final Object poSource)
    throws SerialException {
    try {

      /**
       * File, InputStream, Reader, URL or String accepted...
       */

      if (poSource instanceof File) {
        coOwnedStream = new FileInputStream((File) poSource);
        connect(coOwnedStream);

      } else if (poSource instanceof URL) {
        // The connection is not checked for content type here; VCoreXMLDecoderPlugin does that
        // when chosen through the registry.
        coOwnedStream = ((URL) poSource).openConnection().getInputStream();
        connect(coOwnedStream);

      } else if (poSource.getClass() == String.class) {
        connect((String) poSource);

      } else if (poSource instanceof Reader) {
        connect((Reader) poSource);

      } else if (poSource instanceof InputStream) {
        connect((InputStream) poSource);

      } else {
        throw new IllegalArgumentException();
      }

    } catch (final IOException leIO) {
      throw new SerialException(leIO);
    }
  }

  /**
   * Associates a new stream to this XML decoder.
   *
   * @param poInputStream stream that
   * contains the XML serialized data.
   */
  public void connect(final InputStream poInputStream) {
    // Hints are read at connect time, so later hint changes apply only from the next connect.
    coParser.connect(poInputStream);
    final String lSCharset
      = (String) coHints.get(SerialHints.KEY_CHARSET);
    // Compared by value; an absent hint or the platform marker leaves the parser's default.
    if (lSCharset != null && !"VALUE_CHARSET_PLATFORM".equals(lSCharset)) {
      coParser.setEncoding(lSCharset);
    }
    coNextReply = null;
    coHandler.reset(coHints);
  }

  /**
   * Associates a new character stream to this XML decoder.
   *
   * @param poReader character stream that
   * contains the XML serialized data.
   */
  public void connect(final Reader poReader) {
    // Characters are already decoded, so the charset hint does not apply here or for strings.
    coParser.connect(poReader);
    coNextReply = null;
    coHandler.reset(coHints);
  }

  /**
   * Associates a new string to this XML decoder.
   *
   * @param pSXMLCode string that contains
   * the XML serialized data.
   */
  public void connect(final String pSXMLCode) {
    coParser.connect(pSXMLCode);
    coNextReply = null;
    coHandler.reset(coHints);
  }

  public void disconnect() {
    coParser.disconnect();
    if (coOwnedStream != null) {
      try {
        coOwnedStream.close();
      } catch (final IOException leIO) {
        // nothing more can be done with this stream
      }
      coOwnedStream = null;
    }
  }

  /**
   * Tells if there is another object to
   * read in the input stream.
   * This corresponds to the buffered presence of
   * another Java object in the XML stream.
   *
   * @return {@code true} if there is an object in
   * the input stream that can be read next.
   */
  public boolean hasNext()
    throws SAXException, IOException {
    // Not connected throws, end of input gives false, and a cached reply is kept so repeated calls
    // parse nothing more.
    if (!coParser.isConnected()) {
      throw new IllegalStateException();
    } else if (coParser.isEndOfStream()
      || coNextReply == VCoreSAXHandler.EMPTY_REPLY) {
      return false;
    } else if (coNextReply == null) {
      // Parses one XML fragment only; the handler's reply is cached until decodeNext takes it.
      coParser.parse(); // reads next XML fragment.
      coNextReply = coHandler.getReplyObject();
    }
    if (coNextReply != VCoreSAXHandler.EMPTY_REPLY) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Returns the next object contained in this XML packet.
   *
   * @return object decoded from the XML packet.
   * @see #hasNext
   */
  public Object decodeNext()
    throws SAXException, IOException {
    if (!hasNext()) {
      throw new NoSuchElementException();
    } else {
      try {
        // The finally clears the cache after the value is read, so the next hasNext parses the
        // next fragment.
        return coNextReply;
      } finally {
        coNextReply = null;
      }
    }
  }

}
