package com.brasanix.vcore.serial;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.StreamCorruptedException;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

import org.xml.sax.SAXException;

/**
 * Decoder for the vCore binary format, as {@link VCoreBinaryEncoder} writes it.
 * 
 *
 */
public class VCoreBinaryDecoder implements IObjectDecoder, IVCoreBinaryCodes {
	
	/** Used for signaling that the current respond is empty. */
	public static final Object EMPTY_REPLY = new Object();
	
	/** Stands for a decoded null pointer, since <code>null</code> means that nothing has been parsed yet. */
	private static final Object NULL_REPLY = new Object();
	
	/** Stands for the end of the content of an array, a collection, a map, a throwable or an object. */
	private static final Object END_OF_SEQUENCE = new Object();
	
	// --
	// ATTRIBUTES 
	// --
	
	/** The set of parameters that can be attached to this decoder. */
	private final SerialHints coHints;
	
	/** The stream to plug to this decoder. */
	private InputStream coStream;
	
	/** Whether this decoder opened coStream itself, and so closes it on disconnect. */
	private boolean cbOwnsStream;
	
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
				// The stream is opened here, and disconnect closes it.
				this.connect(new FileInputStream((File)poSource));
				this.cbOwnsStream = true;

			} else if (poSource instanceof URL) {
				this.connect(((URL)poSource).openConnection().getInputStream());
				this.cbOwnsStream = true;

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
		this.cbOwnsStream = false;
		this.coNextReply = null;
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
		// Closes a stream this decoder opened itself and drops the reference; any reply already
		// cached in coNextReply is kept.
		if (this.cbOwnsStream && (this.coStream != null)) {
			try {
				this.coStream.close();
			} catch (IOException leIO) {
				// nothing more can be done with this stream
			}
		}
		this.cbOwnsStream = false;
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
			return (this.coNextReply == NULL_REPLY) ? null : this.coNextReply; 
			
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
		final DataInputStream loInput = new DataInputStream(this.coStream);
				
		if (this.coNextReply == null) {

			// read the opcode first in order to identify the received element
			int liCode = loInput.read();
			
			// end of stream reached
			if (liCode < 0) {
				// A read result of -1 means end of stream, and is cached as EMPTY_REPLY.
				this.coNextReply = EMPTY_REPLY;
				return;
			}
			
			final Object loCharset = this.coHints.get(SerialHints.KEY_CHARSET);
			this.cSCharset = ((loCharset == null) || SerialHints.VALUE_CHARSET_DEFAULT.equals(loCharset))
					? Charset.defaultCharset().name() : (String) loCharset;

			final Object loReply = this.readValue(loInput, (byte) liCode);
			this.coNextReply = (loReply == null) ? NULL_REPLY : loReply;
		}
	}

	/*
	 * Reads the next value of the stream: its opcode, then the rest.
	 */
	private Object readNext(final DataInputStream poInput) throws IOException {
		return this.readValue(poInput, poInput.readByte());
	}

	/*
	 * Reads the value whose opcode has just been read.
	 */
	private Object readValue(final DataInputStream poInput, final byte pyCode) throws IOException {
		if (pyCode == OPCODE_END_OF_SEQUENCE) {
			return END_OF_SEQUENCE;
		}
		final int liLength = poInput.readInt();
		switch (pyCode) {
		case OPCODE_NULL:
			return null;
		case OPCODE_BOOLEAN:
			return poInput.readBoolean();
		case OPCODE_BYTE:
			return poInput.readByte();
		case OPCODE_SHORT:
			return poInput.readShort();
		case OPCODE_INT:
			return poInput.readInt();
		case OPCODE_LONG:
			return poInput.readLong();
		case OPCODE_FLOAT:
			return poInput.readFloat();
		case OPCODE_DOUBLE:
			return poInput.readDouble();
		case OPCODE_CHAR:
			return poInput.readChar();
		case OPCODE_STRING:
			return this.readText(poInput, liLength);
		case OPCODE_STRINGBUFFER:
			return new StringBuffer(this.readText(poInput, liLength));
		case OPCODE_STRINGBUILDER:
			return new StringBuilder(this.readText(poInput, liLength));
		case OPCODE_BYTE_ARRAY:
			final byte[] layData = new byte[liLength];
			poInput.readFully(layData);
			return layData;
		case OPCODE_DATE:
			return new Date(poInput.readLong());
		case OPCODE_NUMBER:
			return this.readNext(poInput);
		case OPCODE_OBJECT:
			final byte[] layObject = new byte[liLength];
			poInput.readFully(layObject);
			try {
				return new ObjectInputStream(new ByteArrayInputStream(layObject)).readObject();
			} catch (ClassNotFoundException leNotFound) {
				throw new IOException(leNotFound);
			}
		default:
			return this.readSequence(poInput, pyCode, this.readText(poInput, liLength));
		}
	}

	/*
	 * Reads the content of an array, a collection, a map, a throwable or an object of the given
	 * class, up to its end, and builds it.
	 */
	@SuppressWarnings("unchecked")
	private Object readSequence(final DataInputStream poInput, final byte pyCode, final String pSClass) throws IOException {
		final List<Object> loValues = new ArrayList<Object>();
		for (Object loValue = this.readNext(poInput); loValue != END_OF_SEQUENCE; loValue = this.readNext(poInput)) {
			loValues.add(loValue);
		}
		try {
			switch (pyCode) {
			case OPCODE_ARRAY:
				Class<?> loComponent = null;
				for (final Class<?> loPrimitive : new Class<?>[] { boolean.class, byte.class, short.class, int.class, long.class, float.class, double.class, char.class }) {
					if (loPrimitive.getName().equals(pSClass)) {
						loComponent = loPrimitive;
					}
				}
				final Object loArray = Array.newInstance((loComponent == null) ? Class.forName(pSClass, false, VCoreBinaryDecoder.class.getClassLoader()) : loComponent, loValues.size());
				for (int i = 0; i < loValues.size(); i++) {
					Array.set(loArray, i, loValues.get(i));
				}
				return loArray;
			case OPCODE_COLLECTION:
				Collection<Object> loCollection;
				try {
					loCollection = this.newInstance(pSClass, Collection.class);
				} catch (Exception lePb) {
					// As the XML decoder: a collection that can't be built is a set or a list.
					loCollection = Set.class.isAssignableFrom(Class.forName(pSClass, false, VCoreBinaryDecoder.class.getClassLoader())) ? new HashSet<Object>() : new ArrayList<Object>();
				}
				loCollection.addAll(loValues);
				return loCollection;
			case OPCODE_MAP:
				Map<Object, Object> loMap;
				try {
					loMap = this.newInstance(pSClass, Map.class);
				} catch (Exception lePb) {
					loMap = new HashMap<Object, Object>();
				}
				for (int i = 0; i < loValues.size(); i += 2) {
					loMap.put(loValues.get(i), loValues.get(i + 1));
				}
				return loMap;
			case OPCODE_THROW:
				final Throwable loThrowable = Class.forName(pSClass, false, VCoreBinaryDecoder.class.getClassLoader()).asSubclass(Throwable.class).getConstructor(String.class).newInstance(loValues.get(0));
				if (loValues.get(1) != null) {
					loThrowable.initCause((Throwable) loValues.get(1));
				}
				final StackTraceElement[] laoStack = new StackTraceElement[(loValues.size() - 2) / 4];
				for (int i = 0; i < laoStack.length; i++) {
					laoStack[i] = new StackTraceElement((String) loValues.get(2 + 4 * i), (String) loValues.get(3 + 4 * i),
							(String) loValues.get(4 + 4 * i), (Integer) loValues.get(5 + 4 * i));
				}
				loThrowable.setStackTrace(laoStack);
				return loThrowable;
			case OPCODE_OBJECT_ISERIAL:
				final Object loObject = this.newInstance(pSClass, ISerializable.class);
				for (int i = 0; i < loValues.size(); i += 2) {
					for (Class<?> loClass = loObject.getClass(); loClass != null; loClass = loClass.getSuperclass()) {
						try {
							final Field loField = loClass.getDeclaredField((String) loValues.get(i));
							loField.setAccessible(true);
							loField.set(loObject, loValues.get(i + 1));
							break;
						} catch (NoSuchFieldException leNotFound) {
							// declared by a superclass
						}
					}
				}
				return loObject;
			case OPCODE_OBJECT_IEXTERNAL:
				final IExternalizable loExternal = this.newInstance(pSClass, IExternalizable.class);
				loExternal.decode(loValues.toArray());
				return loExternal;
			default:
				throw new StreamCorruptedException(Integer.toHexString(pyCode & 0xFF));
			}
		} catch (IOException leIO) {
			throw leIO;
		} catch (Exception lePb) {
			throw new IOException(lePb);
		}
	}

	/*
	 * Builds an instance of the given class, which must be of the given type, through its constructor
	 * without arguments.
	 */
	private <T> T newInstance(final String pSClass, final Class<T> poType) throws Exception {
		final Constructor<? extends T> loConstructor = Class.forName(pSClass, false, VCoreBinaryDecoder.class.getClassLoader()).asSubclass(poType).getDeclaredConstructor();
		loConstructor.setAccessible(true);
		return loConstructor.newInstance();
	}

	/*
	 * Reads a text of the given length in bytes.
	 */
	private String readText(final DataInputStream poInput, final int piLength) throws IOException {
		final byte[] layData = new byte[piLength];
		poInput.readFully(layData);
		return new String(layData, this.cSCharset);
	}
}
