package com.brasanix.vcore.serial;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.NoSuchElementException;

import org.xml.sax.SAXException;

/**
 * Decoder for the vCore binary format.
 * 
 *
 */
public class VCoreBinaryDecoder implements IObjectDecoder {
	
	/** Used for signaling that the current respond is empty. */
	public static final Object EMPTY_REPLY = new Object();
	
	// --
	// ATTRIBUTES 
	// --
	
	/** The set of parameters that can be attached to this decoder. */
	private final SerialHints coHints;
	
	/** The stream to plug to this decoder. */
	private InputStream coStream;
	
	/** The charset that is used during the byte to text "translation". */
	private String cSCharset;
	
	/** The next data obtained from the stream, <code>null</code> if nothing has been parsed yet. **/
	private Object coNextReply;
	
	// --
	// CONSTRUCTION 
	// --

	/**
	 * Creates a new instance of VCoreBinaryDecoder.
	 */
	public VCoreBinaryDecoder() {
		super();
		
		final HashMap<SerialHints.Key, Object> loDefaultMapping = new HashMap<SerialHints.Key, Object>();
		// Default charset hint, which setSerialHint or addSerialHints can override; setSerialHints
		// can drop it entirely.
		loDefaultMapping.put(SerialHints.KEY_CHARSET, "UTF-8");
		
		this.coHints = new SerialHints(loDefaultMapping);
	}

	/**
	 * Creates a new instance of VCoreBinaryDecoder.
	 * 
	 * @param poStream The stream use for reading 
	 */
	public VCoreBinaryDecoder(final InputStream poStream) {
		super();
		
		final HashMap<SerialHints.Key, Object> loDefaultMapping = new HashMap<SerialHints.Key, Object>();
		loDefaultMapping.put(SerialHints.KEY_CHARSET, "UTF-8");
		
		this.coHints = new SerialHints(loDefaultMapping);

		// Resolves to the InputStream overload, which throws nothing checked, so this constructor
		// declares no exception.
		this.connect(poStream);
	}

	// --
	// ACCESSORS
	// --

	/**
	 * {@inheritDoc}
	 */
	public void addSerialHints(final SerialHints poHints) {
		// Merges the given hints, keeping any existing keys they do not mention, including the
		// UTF-8 default.
		this.coHints.putAll(poHints);
	}

	/**
	 * {@inheritDoc}
	 */
	public Object getSerialHint(final SerialHints.Key poKey) {
		return this.coHints.get(poKey);
	}



	/**
	 * {@inheritDoc}
	 */
	public void setSerialHint(final SerialHints.Key poKey, final Object poValue) {
		this.coHints.put(poKey, poValue);
	}

	/**
	 * {@inheritDoc}
	 */
	public void setSerialHints(final SerialHints poHints) {
		// Clears everything first, so the UTF-8 default is lost unless poHints provides
		// KEY_CHARSET.
		this.coHints.clear();
		this.coHints.putAll(poHints);
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void connect(final Object poSource) throws SerialException {

		try {
			// Accepts only an InputStream, File, URL or byte[]; anything else, including null,
			// throws an unchecked IllegalArgumentException that is not wrapped.
			if (poSource instanceof InputStream) {
				this.connect((InputStream)poSource);

			} else if (poSource instanceof File) {
				// The stream is opened here, and disconnect only drops the reference to it.
				this.connect(new FileInputStream((File)poSource));

			} else if (poSource instanceof URL) {
				this.connect(((URL)poSource).openConnection().getInputStream());

			} else if (poSource instanceof byte[]) {
				this.connect(new ByteArrayInputStream((byte[])poSource));

			} else {
				throw new IllegalArgumentException();
			}

		} catch (IOException leIO) {
			// Open failures are wrapped so connect reports only SerialException.
			throw new SerialException(leIO);
		}
	}

	/**
	 * Connects this decoder to the given stream.
	 * 
	 * @param poStream The stream to read from
	 */
	public void connect(final InputStream poStream) {
		this.coStream = poStream;
	}

	/**
	 * Gets the input stream.
	 * 
	 * @return The stream or <code>null</code> if nothing was seeded
	 */
	public InputStream getInput() {
		return this.coStream;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void disconnect() {
		// Drops the reference only; any reply already cached in coNextReply is kept.
		this.coStream = null;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public boolean hasNext() throws SAXException, IOException {
		if (this.coStream == null) {
			// Calling this before any connect is a usage error.
			throw new IllegalStateException();
		}
		
		// End of stream is sticky: once EMPTY_REPLY is cached, no further reads happen.
		if (this.coNextReply == EMPTY_REPLY) {
			return false;
		}
				
		// Parses only when nothing is cached, so repeated hasNext calls do not consume more input.
		if (this.coNextReply == null) {
			this.parse();
		}
		
		if (this.coNextReply != EMPTY_REPLY) {
			return true;
		}

		return false;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public Object decodeNext() throws SAXException, IOException, NoSuchElementException {
		// Goes through hasNext, so this call may itself read from the stream.
		if (this.hasNext() == false) {			
			throw new NoSuchElementException();
		}
		
		try {
			return this.coNextReply; 
			
		} finally {
			// Clears the cache after the value is returned, so the next hasNext parses again.
			this.coNextReply = null;
		}
	}

	/*------------------------------------------------------------------------------------------------*\
	|* 											Private methods										*|
	\*------------------------------------------------------------------------------------------------*/

	/*
	 * Performs reading activity. This needs to be executed once, since results will be stored in another structure that
	 * will be available through iterating methods.
	 */
	private void parse() throws IOException {
		// 8192-byte buffer, of which only the first 5 bytes are requested for the header.
		byte[] layData = new byte[8192];
				
		if (this.coNextReply == null) {

			// read the header first in order to identify the received element
			int liRead = this.coStream.read(layData, 0, 5);
			
			// end of stream reached
			if (liRead < 0) {
				// A read result of -1 means end of stream, and is cached as EMPTY_REPLY.
				this.coNextReply = EMPTY_REPLY;
				return;
			}
			
			// TODO check for charset ?
			this.cSCharset = "";
		}

		new String(layData, this.cSCharset);
	}
}
