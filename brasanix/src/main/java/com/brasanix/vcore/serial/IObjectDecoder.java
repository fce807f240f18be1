package com.brasanix.vcore.serial;

import java.io.IOException;
import java.util.NoSuchElementException;

import org.xml.sax.SAXException;

/**
 * Generic interface that can handle the same features as {@link IObjectEncoder}, but the other way round (i.e. input).
 * 
 *
 */
public interface IObjectDecoder extends ISerialTool {
	
	/**
	 * Connects this decoder to a new stream.
	 * 
	 * @param poSource The source to use for decoding the data
	 * @throws SerialException If something wrong occurs during processing
	 */
	public void connect(final Object poSource) throws SerialException;
	
	/**
	 * Disconnects from the stream whatever last stream it was connected to.
	 */
	public void disconnect();
	
	/**
	 * Tells if there are more objects to process from the stream.
	 * 
	 * @return True if more objects are expected to be decoded, false otherwise
	 * @throws SAXException If XML serialization was in place and something went wrong with it
	 * @throws IOException If there is a problem reading
	 */
	public boolean hasNext() throws SAXException, IOException;
	
	/**
	 * Obtains the next reply out of the reading stream. Note that this method can call {@link #hasNext()}, which means that
	 * data must be accessible at all time. If data is persistent but it needs to be read/parsed on the fly, then the
	 * {@link #hasNext()} method must be adjusted accordingly.
	 * 
	 * @return The next reply data decoded
	 * @throws SAXException If XML serialization was in place and something went wrong with it
	 * @throws IOException If there is a problem reading
	 * @throws NoSuchElementException If there isn't any more elements to process from the stream
	 */
	public Object decodeNext() throws SAXException, IOException, NoSuchElementException;
}
