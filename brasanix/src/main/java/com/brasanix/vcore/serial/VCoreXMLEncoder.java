package com.brasanix.vcore.serial;

import com.brasanix.vcore.util.Base64;
import com.brasanix.vcore.xml.XMLToolkit;

import java.io.IOException;
import java.io.NotSerializableException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.RandomAccess;

/**
 * This class implements an <em>IEncoder</em> subclass meant for XML output. In
 * addition to providing the standard <tt>IEncoder</tt> interface, this class
 * allows programmers to write plain XML directly to the output stream, without
 * type information or any other descriptive information. This makes it possible
 * to directly control the XML produced by this encoder.
 */
public class VCoreXMLEncoder extends VCoreTextEncoder<Writer> {
	/** The output writer we are using. */
	private Writer coOutput;

	/** The XML root tag. */
	private String cSRootTag;

	/** If a namespace is defined, the prefix. */
	private String cSNamespacePrefix;

	/**
	 * Default constructor. The connect methods must be used after instantiation
	 * to actually connect to a stream.
	 */
	public VCoreXMLEncoder() {
		// No writer is attached yet; a connect method must run before any encode call, since
		// connecting also selects the tag grammar.
		super();
	}

	/**
	 * Creates an encoder connected to the given stream.
	 *
	 * @param poStream
	 *          Stream to write to.
	 * @throws SerialException
	 *           If a problem occurs while connecting.
	 */
	public VCoreXMLEncoder(final OutputStream poStream) throws SerialException {
		// The charset, declaration, root tag and namespace all come from the hints held at this
		// point.
		this.connect(poStream);
	}

	/**
	 * Writes the closing root tag if any, flushes and disconnects the output.
	 *
	 * @throws SerialException
	 *           If a problem occurs while outputting the data.
	 */
	public void close() throws SerialException {
		// The closing root tag is written with the same prefix as the opening one. The writer is
		// flushed but not closed; it stays the caller's to close.
		if (this.coOutput == null) {
			return;
		}
		try {
			if (this.cSRootTag != null) {
				if (this.cSNamespacePrefix == null) {
					this.coOutput.write(new StringBuilder("</").append(this.cSRootTag).append(">").toString());
				} else {
					this.coOutput.write(new StringBuilder("</").append(this.cSNamespacePrefix).append(":").append(this.cSRootTag).append(">").toString());
				}
			}
			// If writing or flushing fails, the exception skips the reset below and the writer
			// stays attached.
			this.coOutput.flush();
		} catch (final IOException leIO) {
			throw new SerialException(leIO);
		}
		// Reset current output
		this.coOutput = null;
	}

	/**
	 * Encodes a single value.
	 *
	 * @param piTag
	 *          The grammar tag for this type.
	 * @param pSValue
	 *          Encoded value.
	 * @throws SerialException
	 *           If a problem occurs while outputting the encoded data.
	 */
	private void encodeSingleValue(final int piTag, final String pSValue) throws SerialException {
		try {
			// The element form costs 2t+v+5 characters and the attribute form t+a+v+7, where t, a
			// and v are the tag, attribute and value lengths. So the element form is chosen
			// exactly when it is shorter, that is when t < a+2. With a 3-letter tag and a 5-letter
			// attribute name, 3 < 7 gives <tag>42</tag>. A 6-letter tag with a 1-letter attribute
			// gives the self-closing attribute form. The value is inserted as given, with no
			// escaping.
			final String lSAttributeValue = this.caSCurrentAttrGrammar[ATTRIBUTE_VALUE];
			final String lSTag = this.caSCurrentTagGrammar[piTag];
			// Short tag: the value is written as element content
			if (lSTag.length() < 2 + lSAttributeValue.length()) {
				if (this.cSNamespacePrefix == null) {
					this.coOutput.write(new StringBuilder("<").append(lSTag).append(">").append(pSValue).append("</").append(lSTag).append(">").toString());
				} else {
					this.coOutput.write(new StringBuilder("<").append(this.cSNamespacePrefix).append(":").append(lSTag).append(">").append(pSValue).append("</").append(this.cSNamespacePrefix).append(":").append(lSTag).append(">").toString());
				}
			} else {
				// A single tag with attributes
				if (this.cSNamespacePrefix == null) {
					this.coOutput.write(new StringBuilder("<").append(lSTag).append(" ").append(lSAttributeValue).append("=\"").append(pSValue).append("\"/>").toString());
				} else {
					this.coOutput.write(new StringBuilder("<").append(this.cSNamespacePrefix).append(":").append(lSTag).append(" ").append(lSAttributeValue).append("=\"").append(pSValue).append("\"/>").toString());
				}
			}
		} catch (final IOException leIO) {
			throw new SerialException(leIO);
		}
	}

	/**
	 * Encodes a <tt>null</tt> value
	 *
	 * @throws SerialException
	 *           If a problem occurs while outputting the encoded data.
	 */
	private void encodeNull() throws SerialException {
		try {
			if (this.cSNamespacePrefix == null) {
				// Every null path in this class ends here: a self-closing element with no
				// attributes.
				this.coOutput.write(new StringBuilder("<").append(this.caSCurrentTagGrammar[TAG_NULL]).append("/>").toString());
			} else {
				this.coOutput.write(new StringBuilder("<").append(this.cSNamespacePrefix).append(":").append(this.caSCurrentTagGrammar[TAG_NULL]).append("/>").toString());
			}
		} catch (final IOException leIO) {
			throw new SerialException(leIO);
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.brasanix.vcore.serial.IEncoder#encode(boolean)
	 */
	@Override
	public void encode(final boolean pbValue) throws SerialException {
		// Each primitive type passes its own grammar index, so the element name alone identifies
		// the type.
		this.encodeSingleValue(TAG_PRIMITIVE_BOOL, pbValue ? "true" : "false");
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.brasanix.vcore.serial.IEncoder#encode(byte)
	 */
	@Override
	public void encode(final byte pyValue) throws SerialException {
		this.encodeSingleValue(TAG_PRIMITIVE_BYTE, String.valueOf(pyValue));
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.brasanix.vcore.serial.IEncoder#encode(char)
	 */
	@Override
	public void encode(final char pcValue) throws SerialException {
		this.encodeSingleValue(TAG_PRIMITIVE_CHAR, XMLToolkit.encodeString(String.valueOf(pcValue)));
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.brasanix.vcore.serial.IEncoder#encode(java.lang.CharSequence)
	 */
	@Override
	public void encode(final CharSequence pSCharSequence) throws SerialException {
		// Null
		if (pSCharSequence == null) {
			this.encodeNull();
		} else {
			// This value is not null, look for the type in a fast way.
			final Class<?> loClass = pSCharSequence.getClass();
			// String
			if (loClass == String.class) {
				// Exact class comparison is enough here because String, StringBuffer and
				// StringBuilder are final. Any other CharSequence goes through encode(Object),
				// which throws unless it matches one of that method's branches.
				this.encode((String) pSCharSequence);
			}
			// StringBuffer
			else if (loClass == StringBuffer.class) {
				this.encode((StringBuffer) pSCharSequence);
			}
			// StringBuilder
			else if (loClass == StringBuilder.class) {
				this.encode((StringBuilder) pSCharSequence);
			}
			// Other object, go the slow way
			else {
				this.encode((Object) pSCharSequence);
			}
		}
	}

	/**
	 * Encodes a <tt>String</tt> value.
	 *
	 * @param pSString
	 *          String to encode.
	 * @throws SerialException
	 *           If a problem occurs while outputting the encoded data.
	 */
	private void encode(final String pSString) throws SerialException {
		// String, StringBuffer and StringBuilder each use their own tag, so the three text types
		// stay distinguishable in the output. The content is escaped with XMLToolkit.encodeString.
		final String lSTag = this.caSCurrentTagGrammar[TAG_STRING];
		try {
			if (this.cSNamespacePrefix == null) {
				this.coOutput.write(new StringBuilder("<").append(lSTag).append(">").append(XMLToolkit.encodeString(pSString)).append("</").append(lSTag).append(">").toString());
			} else {
				this.coOutput.write(new StringBuilder("<").append(this.cSNamespacePrefix).append(":").append(lSTag).append(">").append(XMLToolkit.encodeString(pSString)).append("</").append(this.cSNamespacePrefix).append(":").append(lSTag).append(">").toString());
			}
		} catch (final IOException leIO) {
			throw new SerialException(leIO);
		}
	}

	/**
	 * Encodes a <tt>StringBuffer</tt> object.
	 *
	 * @param pSString
	 *          Value to serialize.
	 * @throws SerialException
	 *           If a problem occurs while outputting the encoded data.
	 */
	private void encode(final StringBuffer pSString) throws SerialException {
		final String lSTag = this.caSCurrentTagGrammar[TAG_STRINGBUFFER];
		try {
			if (this.cSNamespacePrefix == null) {
				this.coOutput.write(new StringBuilder("<").append(lSTag).append(">").append(XMLToolkit.encodeString(pSString.toString())).append("</").append(lSTag).append(">").toString());
			} else {
				this.coOutput.write(new StringBuilder("<").append(this.cSNamespacePrefix).append(":").append(lSTag).append(">").append(XMLToolkit.encodeString(pSString.toString())).append("</").append(this.cSNamespacePrefix).append(":").append(lSTag).append(">").toString());
			}
		} catch (final IOException leIO) {
			throw new SerialException(leIO);
		}
	}

	/**
	 * Encode a <tt>StringBuilder</tt> object.
	 *
	 * @param pSString
	 *          Object to encode.
	 * @throws SerialException
	 *           If a problem occurs while outputting the encoded data.
	 */
	private void encode(final StringBuilder pSString) throws SerialException {
		final String lSTag = this.caSCurrentTagGrammar[TAG_STRINGBUILDER];
		try {
			if (this.cSNamespacePrefix == null) {
				this.coOutput.write(new StringBuilder("<").append(lSTag).append(">").append(XMLToolkit.encodeString(pSString.toString())).append("</").append(lSTag).append(">").toString());
			} else {
				this.coOutput.write(new StringBuilder("<").append(this.cSNamespacePrefix).append(":").append(lSTag).append(">").append(XMLToolkit.encodeString(pSString.toString())).append("</").append(this.cSNamespacePrefix).append(":").append(lSTag).append(">").toString());
			}
		} catch (final IOException leIO) {
			throw new SerialException(leIO);
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.brasanix.vcore.serial.IEncoder#encode(java.util.Collection)
	 */
	@Override
	public void encode(final Collection<?> poCollection) throws SerialException {
		if (poCollection == null) {
			this.encodeNull();
		} else {
			// Determine the tag to use
			String lSCollectionTag;
			if (this.cSNamespacePrefix == null) {
				// The type attribute holds the runtime class name, e.g. java.util.ArrayList, so
				// the concrete collection class is recorded.
				lSCollectionTag = this.caSCurrentTagGrammar[TAG_COLLECTION];
			} else {
				lSCollectionTag = new StringBuilder(String.valueOf(this.cSNamespacePrefix)).append(":").append(this.caSCurrentTagGrammar[TAG_COLLECTION]).toString();
			}
			// Perform the output
			try {
				this.coOutput.write(new StringBuilder("<").append(lSCollectionTag).append(" ").append(this.caSCurrentAttrGrammar[ATTRIBUTE_CLASS]).append("=\"").append(poCollection.getClass().getName()).append("\">").toString());
				// Special case for random access, faster iterative version
				if (poCollection instanceof RandomAccess) {
					// A RandomAccess collection is assumed to be a List; one that is not makes
					// this cast throw ClassCastException. Elements go through encode(Object), so
					// null elements become null elements and nested collections recurse.
					final List<?> loList = (List<?>) poCollection;
					for (int i = 0, liNbElts = loList.size(); i < liNbElts; ++i) {
						this.encode(loList.get(i));
					}
				}
				// Use an iterator
				else {
					final Iterator<?> loIt = poCollection.iterator();
					while (loIt.hasNext()) {
						this.encode(loIt.next());
					}
				}
				// Flush the closing tag
				this.coOutput.write(new StringBuilder("</").append(lSCollectionTag).append(">").toString());
			} catch (final IOException leIO) {
				throw new SerialException(leIO);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.brasanix.vcore.serial.IEncoder#encode(java.util.Date)
	 */
	@Override
	public void encode(final Date poDate) throws SerialException {
		if (poDate == null) {
			this.encodeNull();
		} else {
			// Dates are stored as milliseconds since the epoch. The epoch itself encodes as 0 and
			// earlier instants as negative numbers.
			this.encodeSingleValue(TAG_DATE, String.valueOf(poDate.getTime()));
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.brasanix.vcore.serial.IEncoder#encode(double)
	 */
	@Override
	public void encode(final double pdValue) throws SerialException {
		this.encodeSingleValue(TAG_PRIMITIVE_DOUBLE, String.valueOf(pdValue));
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.brasanix.vcore.serial.IEncoder#encode(float)
	 */
	@Override
	public void encode(final float pfValue) throws SerialException {
		this.encodeSingleValue(TAG_PRIMITIVE_FLOAT, String.valueOf(pfValue));
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.brasanix.vcore.serial.IEncoder#encode(int)
	 */
	@Override
	public void encode(final int piValue) throws SerialException {
		this.encodeSingleValue(TAG_PRIMITIVE_INT, String.valueOf(piValue));
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.brasanix.vcore.serial.IEncoder#encode(long)
	 */
	@Override
	public void encode(final long plValue) throws SerialException {
		this.encodeSingleValue(TAG_PRIMITIVE_LONG, String.valueOf(plValue));
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.brasanix.vcore.serial.IEncoder#encode(java.util.Map)
	 */
	@Override
	public void encode(final Map<?, ?> poMap) throws SerialException {
		// Non null
		if (poMap != null) {
			// Find current tags
			String lSMapTag;
			String lSPairTag;
			String lSKeyTag;
			String lSValueTag;
			// Convert
			if (this.cSNamespacePrefix == null) {
				// Prefixed names are built once per map, not once per entry.
				lSMapTag = this.caSCurrentTagGrammar[TAG_MAP];
				lSPairTag = this.caSCurrentTagGrammar[TAG_MAP_PAIR];
				lSKeyTag = this.caSCurrentTagGrammar[TAG_MAP_KEY];
				lSValueTag = this.caSCurrentTagGrammar[TAG_MAP_VALUE];
			} else {
				lSMapTag = new StringBuilder(String.valueOf(this.cSNamespacePrefix)).append(":").append(this.caSCurrentTagGrammar[TAG_MAP]).toString();
				lSPairTag = new StringBuilder(String.valueOf(this.cSNamespacePrefix)).append(":").append(this.caSCurrentTagGrammar[TAG_MAP_PAIR]).toString();
				lSKeyTag = new StringBuilder(String.valueOf(this.cSNamespacePrefix)).append(":").append(this.caSCurrentTagGrammar[TAG_MAP_KEY]).toString();
				lSValueTag = new StringBuilder(String.valueOf(this.cSNamespacePrefix)).append(":").append(this.caSCurrentTagGrammar[TAG_MAP_VALUE]).toString();
			}
			// Perform the output
			try {
				this.coOutput.write(new StringBuilder("<").append(lSMapTag).append(" ").append(this.caSCurrentAttrGrammar[ATTRIBUTE_CLASS]).append("=\"").append(poMap.getClass().getName()).append("\">").toString());
				for (final Map.Entry<? extends Object, ? extends Object> loEntry : poMap.entrySet()) {
					// Each entry becomes pair, then key, then value. Key and value each go through
					// encode(Object), so a null key or value is written as the null element inside
					// its wrapper. Entries follow the map's entrySet order.
					this.coOutput.write(new StringBuilder("<").append(lSPairTag).append("><").append(lSKeyTag).append(">").toString());
					this.encode(loEntry.getKey());
					this.coOutput.write(new StringBuilder("</").append(lSKeyTag).append("><").append(lSValueTag).append(">").toString());
					this.encode(loEntry.getValue());
					this.coOutput.write(new StringBuilder("</").append(lSValueTag).append("></").append(lSPairTag).append(">").toString());
				}
				this.coOutput.write(new StringBuilder("</").append(lSMapTag).append(">").toString());
			} catch (final IOException leIO) {
				throw new SerialException(leIO);
			}
		}
		// Optimized null
		else {
			this.encodeNull();
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.brasanix.vcore.serial.IEncoder#encode(java.lang.Object)
	 */
	@Override
	public void encode(final Object poObject) throws SerialException {
		// Null
		if (poObject == null) {
			this.encodeNull();
		}
		// Arrays
		else if (poObject.getClass().isArray()) {
			// Compute array element type, dimension and length
			final Class<?> loType = poObject.getClass().getComponentType();
			final String lSObjectName = poObject.getClass().getName();
			final int liLength = Array.getLength(poObject);
			// Counts the leading '[' characters of the array class name. int[] is "[I", giving
			// depth 1; int[][] is "[[I", giving depth 2.
			int liDepth = 0;
			for (; lSObjectName.charAt(liDepth) == '[' && liDepth < lSObjectName.length(); ++liDepth) {
				// Just increment depth
			}
			// Find the tag to use & perform the output
			String lSTag;
			if (this.cSNamespacePrefix == null) {
				lSTag = this.caSCurrentTagGrammar[TAG_ARRAY];
			} else {
				lSTag = new StringBuilder(String.valueOf(this.cSNamespacePrefix)).append(":").append(this.caSCurrentTagGrammar[TAG_ARRAY]).toString();
			}
			try {
				// The type attribute names the component type, not the array type. For int[][] it
				// is "[I", and for String[] it is "java.lang.String". The length attribute holds
				// only the outer length.
				this.coOutput.write(new StringBuilder("<").append(lSTag).append(" ").append(this.caSCurrentAttrGrammar[ATTRIBUTE_CLASS]).append("=\"").append(loType.getName()).append("\" ").append(this.caSCurrentAttrGrammar[ATTRIBUTE_LENGTH]).append("=\"").append(String.valueOf(liLength)).append("\">").toString());
				// Nested arrays
				if (liDepth > 1) {
					// Above depth 1 each element is itself an array or null, and is written as a
					// nested array element through encode(Object).
					for (int i = 0; i < liLength; ++i) {
						this.encode(Array.get(poObject, i));
					}
				}
				// Array of boolean
				else if (loType.equals(Boolean.TYPE)) {
					// Primitive elements are written as bare text separated by single spaces, with
					// no per-item tags. For example int[]{1, -2, 3} gives "1 -2 3", and an empty
					// array gives an empty element.
					for (int i = 0; i < liLength; ++i) {
						if (i > 0) {
							this.coOutput.write(new StringBuilder(" ").append(String.valueOf(Array.getBoolean(poObject, i))).toString());
						} else {
							this.coOutput.write(String.valueOf(Array.getBoolean(poObject, i)));
						}
					}
				}
				// Array of bytes
				else if (loType.equals(Byte.TYPE)) {
					for (int i = 0; i < liLength; ++i) {
						if (i > 0) {
							this.coOutput.write(new StringBuilder(" ").append(String.valueOf(Array.getByte(poObject, i))).toString());
						} else {
							this.coOutput.write(String.valueOf(Array.getByte(poObject, i)));
						}
					}
				}
				// Array of shorts
				else if (loType.equals(Short.TYPE)) {
					for (int i = 0; i < liLength; ++i) {
						if (i > 0) {
							this.coOutput.write(new StringBuilder(" ").append(String.valueOf(Array.getShort(poObject, i))).toString());
						} else {
							this.coOutput.write(String.valueOf(Array.getShort(poObject, i)));
						}
					}
				}
				// Array of ints
				else if (loType.equals(Integer.TYPE)) {
					for (int i = 0; i < liLength; ++i) {
						if (i > 0) {
							this.coOutput.write(new StringBuilder(" ").append(String.valueOf(Array.getInt(poObject, i))).toString());
						} else {
							this.coOutput.write(String.valueOf(Array.getInt(poObject, i)));
						}
					}
				}
				// Array of longs
				else if (loType.equals(Long.TYPE)) {
					for (int i = 0; i < liLength; ++i) {
						if (i > 0) {
							this.coOutput.write(new StringBuilder(" ").append(String.valueOf(Array.getLong(poObject, i))).toString());
						} else {
							this.coOutput.write(String.valueOf(Array.getLong(poObject, i)));
						}
					}
				}
				// Array of floats
				else if (loType.equals(Float.TYPE)) {
					for (int i = 0; i < liLength; ++i) {
						if (i > 0) {
							this.coOutput.write(new StringBuilder(" ").append(String.valueOf(Array.getFloat(poObject, i))).toString());
						} else {
							this.coOutput.write(String.valueOf(Array.getFloat(poObject, i)));
						}
					}
				}
				// Array of doubles
				else if (loType.equals(Double.TYPE)) {
					for (int i = 0; i < liLength; ++i) {
						if (i > 0) {
							this.coOutput.write(new StringBuilder(" ").append(String.valueOf(Array.getDouble(poObject, i))).toString());
						} else {
							this.coOutput.write(String.valueOf(Array.getDouble(poObject, i)));
						}
					}
				}
				// Array of chars
				else if (loType.equals(Character.TYPE)) {
					for (int i = 0; i < liLength; ++i) {
						if (i > 0) {
							this.coOutput.write(new StringBuilder(" ").append(XMLToolkit.encodeString(String.valueOf(Array.getChar(poObject, i)))).toString());
						} else {
							this.coOutput.write(XMLToolkit.encodeString(String.valueOf(Array.getChar(poObject, i))));
						}
					}
				}
				// Array of objects
				else {
					// Each object slot becomes a full element, and a null slot becomes the null
					// element.
					for (int i = 0; i < liLength; ++i) {
						this.encode(Array.get(poObject, i));
					}
				}
				this.coOutput.write(new StringBuilder("</").append(lSTag).append(">").toString());
			} catch (final IOException leIO) {
				throw new SerialException(leIO);
			}
		}
		// Optimize for different other situations
		else if (poObject instanceof IExternalizable) {
			// The order of these checks matters. IExternalizable wins over ISerializable, and both
			// win over Collection, Map and Throwable. Serializable is tested last, so a
			// Serializable collection, map, number or throwable still gets its structured form
			// instead of Base64.
			this.encode((IExternalizable) poObject);
		} else if (poObject instanceof ISerializable) {
			this.encode((ISerializable) poObject);
		} else if (poObject instanceof Collection<?>) {
			this.encode((Collection<?>) poObject);
		} else if (poObject instanceof Map<?, ?>) {
			this.encode((Map<?, ?>) poObject);
		} else if (poObject instanceof String) {
			this.encode((String) poObject);
		} else if (poObject instanceof StringBuilder) {
			this.encode((StringBuilder) poObject);
		} else if (poObject instanceof StringBuffer) {
			this.encode((StringBuffer) poObject);
		} else if (poObject instanceof Date) {
			this.encode((Date) poObject);
		} else if (poObject instanceof Number) {
			try {
				// Determine the tag
				String lSTag;
				if (this.cSNamespacePrefix == null) {
					// All Number subclasses share one tag. The class-name attribute keeps the
					// concrete type and the content is toString(), e.g. java.lang.Integer with 42.
					lSTag = this.caSCurrentTagGrammar[TAG_NUMBER];
				} else {
					lSTag = new StringBuilder(String.valueOf(this.cSNamespacePrefix)).append(":").append(this.caSCurrentTagGrammar[TAG_NUMBER]).toString();
				}
				// Perform the output
				this.coOutput.write(new StringBuilder("<").append(lSTag).append(" ").append(this.caSCurrentAttrGrammar[ATTRIBUTE_CLASS]).append("=\"").append(poObject.getClass().getName()).append("\">").append(poObject.toString()).append("</").append(lSTag).append(">").toString());
			} catch (final IOException leIO) {
				throw new SerialException(leIO);
			}
		} else if (poObject instanceof Throwable) {
			// Throwable must be tested before Serializable, because every Throwable is
			// Serializable.
			this.encode((Throwable) poObject);
		}
		// Serializable
		else if (poObject instanceof Serializable) {
			// Serialize the object
			final String lSData = Base64.encodeObject((Serializable) poObject);
			// A null result from Base64.encodeObject is reported as NotSerializableException.
			if (lSData == null) {
				throw new SerialException(new NotSerializableException());
			}
			// Use new base 64 element
			String lSSerialTag;
			if (this.cSNamespacePrefix == null) {
				lSSerialTag = this.caSCurrentTagGrammar[TAG_JAVA_SERIALIZE];
			} else {
				lSSerialTag = new StringBuilder(String.valueOf(this.cSNamespacePrefix)).append(":").append(this.caSCurrentTagGrammar[TAG_JAVA_SERIALIZE]).toString();
			}
			try {
				this.coOutput.write(new StringBuilder("<").append(lSSerialTag).append(">").append(lSData).append("</").append(lSSerialTag).append(">").toString());
			} catch (final IOException leIO) {
				throw new SerialException(leIO);
			}
		}
		// Unsupported
		else {
			// Objects matching none of the branches fail before anything is written.
			throw new SerialException(new NotSerializableException());
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.brasanix.vcore.serial.IEncoder#encode(short)
	 */
	@Override
	public void encode(final short psValue) throws SerialException {
		this.encodeSingleValue(TAG_PRIMITIVE_SHORT, String.valueOf(psValue));
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.brasanix.vcore.serial.IEncoder#encode(java.lang.Throwable)
	 */
	@Override
	public void encode(final Throwable poThrowable) throws SerialException {
		// Null
		if (poThrowable == null) {
			this.encodeNull();
		}
		// Serializable
		else if (poThrowable instanceof ISerializable) {
			// Throwables that are also ISerializable use the field-by-field encoding instead of
			// the message and stack layout below.
			this.encode((ISerializable) poThrowable);
		}
		// Standard XML serialization
		else {
			try {
				// Find the tag to use & perform initial output
				String lSTagThrow;
				if (this.cSNamespacePrefix == null) {
					lSTagThrow = this.caSCurrentTagGrammar[TAG_THROWABLE];
				} else {
					lSTagThrow = new StringBuilder(String.valueOf(this.cSNamespacePrefix)).append(":").append(this.caSCurrentTagGrammar[TAG_THROWABLE]).toString();
				}
				this.coOutput.write(new StringBuilder("<").append(lSTagThrow).append(" ").append(this.caSCurrentAttrGrammar[ATTRIBUTE_CLASS]).append("=\"").append(poThrowable.getClass().getName()).append("\">").toString());
				// Messages
				if (poThrowable.getMessage() != null) {
					String lSTagMsg;
					if (this.cSNamespacePrefix == null) {
						lSTagMsg = this.caSCurrentTagGrammar[TAG_THROWABLE_MSG];
					} else {
						lSTagMsg = new StringBuilder(String.valueOf(this.cSNamespacePrefix)).append(":").append(this.caSCurrentTagGrammar[TAG_THROWABLE_MSG]).toString();
					}
					// Must use the encodestring function
					this.coOutput.write(new StringBuilder("<").append(lSTagMsg).append(">").append(XMLToolkit.encodeString(poThrowable.getMessage())).append("</").append(lSTagMsg).append(">").toString());
				}
				// Stack trace
				final StackTraceElement[] laoCallStack = poThrowable.getStackTrace();
				if (laoCallStack.length > 0 || poThrowable.getCause() != null) {
					// Cause exception
					if (poThrowable.getCause() != null) {
						// The cause is written before the stack and recursively. A chain of causes
						// therefore nests one throwable element inside another.
						this.encode(poThrowable.getCause());
					}
					// Stack trace
					if (laoCallStack.length > 0) {
						// Use a buffer to make less calls to the XML writer
						final StringBuilder lSBuffer = new StringBuilder();
						// Tags
						String lSTagStack;
						String lSTagFrame;
						if (this.cSNamespacePrefix == null) {
							lSTagStack = this.caSCurrentTagGrammar[TAG_THROWABLE_STACK];
							lSTagFrame = this.caSCurrentTagGrammar[TAG_THROWABLE_FRAME];
						} else {
							lSTagStack = new StringBuilder(String.valueOf(this.cSNamespacePrefix)).append(":").append(this.caSCurrentTagGrammar[TAG_THROWABLE_STACK]).toString();
							lSTagFrame = new StringBuilder(String.valueOf(this.cSNamespacePrefix)).append(":").append(this.caSCurrentTagGrammar[TAG_THROWABLE_FRAME]).toString();
						}
						// Stack opening
						this.coOutput.write(new StringBuilder("<").append(lSTagStack).append(">").toString());
						// Output each frame
						for (int i = 0; i < laoCallStack.length; ++i) {
							// Current stack element
							final StackTraceElement loTrace = laoCallStack[i];
							// One buffer is reused for every frame. The line-number attribute is
							// omitted when StackTraceElement reports a negative value, which it
							// does for unknown or native lines.
							lSBuffer.setLength(0);
							// Output common attributes
							lSBuffer.append("<").append(lSTagFrame).append(" ").append(this.caSCurrentAttrGrammar[ATTRIBUTE_NATIVE]).append("=\"").append(loTrace.isNativeMethod()).append("\"");
							// File name
							if (loTrace.getFileName() != null) {
								lSBuffer.append(" ").append(this.caSCurrentAttrGrammar[ATTRIBUTE_FILE]).append("=\"").append(loTrace.getFileName()).append('"');
							}
							// Line number
							if (loTrace.getLineNumber() >= 0) {
								lSBuffer.append(" ").append(this.caSCurrentAttrGrammar[ATTRIBUTE_LINE]).append("=\"").append(loTrace.getLineNumber()).append('"');
							}
							// Class name
							if (loTrace.getClassName() != null) {
								lSBuffer.append(" ").append(this.caSCurrentAttrGrammar[ATTRIBUTE_CLASS]).append("=\"").append(loTrace.getClassName()).append('"');
							}
							// Function name
							if (loTrace.getMethodName() != null) {
								lSBuffer.append(" ").append(this.caSCurrentAttrGrammar[ATTRIBUTE_METHOD]).append("=\"").append(XMLToolkit.encodeString(loTrace.getMethodName())).append('"');
							}
							// Element closing
							lSBuffer.append("/>");
							// Perform the XML output
							this.coOutput.write(lSBuffer.toString());
						}
						// Stack closing
						this.coOutput.write(new StringBuilder("</").append(lSTagStack).append(">").toString());
					}
				}
				// Closing for throw
				this.coOutput.write(new StringBuilder("</").append(lSTagThrow).append(">").toString());
			} catch (final IOException leIO) {
				throw new SerialException(leIO);
			}
		}
	}

	/**
	 * Encodes an <tt>IExternalizable</tt> object.
	 *
	 * @param poObject
	 *          Value to serialize.
	 * @throws SerialException
	 *           If a problem occurs while outputting the encoded data.
	 */
	private void encode(final IExternalizable poObject) throws SerialException {
		// Determine the tag to use
		String lSTag;
		if (this.cSNamespacePrefix == null) {
			// The object writes its own content between these tags through this encoder. Whatever
			// it writes must be balanced for the closing tag to match.
			lSTag = this.caSCurrentTagGrammar[TAG_RAW];
		} else {
			lSTag = new StringBuilder(String.valueOf(this.cSNamespacePrefix)).append(":").append(this.caSCurrentTagGrammar[TAG_RAW]).toString();
		}
		try {
			// Perform the output
			this.coOutput.write(new StringBuilder("<").append(lSTag).append(" ").append(this.caSCurrentAttrGrammar[ATTRIBUTE_CLASS]).append("=\"").append(poObject.getClass().getName()).append("\">").toString());
			// Let the object serialize itself
			poObject.encode(this);
			// Closing
			this.coOutput.write(new StringBuilder("</").append(lSTag).append(">").toString());
		} catch (final IOException leIO) {
			throw new SerialException(leIO);
		}
	}

	/**
	 * Encodes an <tt>ISerializable</tt> object.
	 *
	 * @param poObject
	 *          Value to serialize.
	 * @throws SerialException
	 *           If a problem occurs while outputting the encoded data.
	 */
	private void encode(final ISerializable poObject) throws SerialException {
		// Determine the tag to use
		String lSTag;
		if (this.cSNamespacePrefix == null) {
			// The content is the field-by-field dump of the object's class and every superclass,
			// produced by encode(Class, ISerializable).
			lSTag = this.caSCurrentTagGrammar[TAG_OBJECT];
		} else {
			lSTag = new StringBuilder(String.valueOf(this.cSNamespacePrefix)).append(":").append(this.caSCurrentTagGrammar[TAG_OBJECT]).toString();
		}
		// Output the standard serializable information
		try {
			this.coOutput.write(new StringBuilder("<").append(lSTag).append(" ").append(this.caSCurrentAttrGrammar[ATTRIBUTE_CLASS]).append("=\"").append(poObject.getClass().getName()).append("\">").toString());
			// Encode explicit class
			this.encode(poObject.getClass(), poObject);
			// Closing
			this.coOutput.write(new StringBuilder("</").append(lSTag).append(">").toString());
		} catch (final IOException leIO) {
			throw new SerialException(leIO);
		}
	}

	/**
	 * Encodes the fields declared by the given class, then those of its super
	 * classes.
	 *
	 * @param poClass
	 *          Given class.
	 * @param poObject
	 *          Object to serialize.
	 * @throws SerialException
	 *           If a problem occurs while outputting the encoded data.
	 */
	private void encode(final Class<?> poClass, final ISerializable poObject) throws SerialException {
		try {
			// Gets fields
			final Field[] laoFields = poClass.getDeclaredFields();
			AccessibleObject.setAccessible(laoFields, true);

			// Determine the tags to use
			String lSFieldTag;
			if (this.cSNamespacePrefix == null) {
				lSFieldTag = this.caSCurrentTagGrammar[TAG_FIELD];
			} else {
				lSFieldTag = new StringBuilder(String.valueOf(this.cSNamespacePrefix)).append(":").append(this.caSCurrentTagGrammar[TAG_FIELD]).toString();
			}
			// Fields are written from the last entry of getDeclaredFields to the first. The
			// reflection API does not guarantee that order.
			final String lSNameAttribute = this.caSCurrentAttrGrammar[ATTRIBUTE_NAME];
			// Encode each field, exclude meta infos
			for (int i = laoFields.length; i-- > 0;) {
				if (!laoFields[i].getName().startsWith("class$")) {
					final int liModifiers = laoFields[i].getModifiers();
					// Transient fields and static final constants are left out. Static non-final
					// fields are still written, once for each class level that declares them.
					if (!Modifier.isTransient(liModifiers) && (!Modifier.isFinal(liModifiers) || !Modifier.isStatic(liModifiers))) {
						// Open the current field
						this.coOutput.write(new StringBuilder("<").append(lSFieldTag).append(" ").append(lSNameAttribute).append("=\"").append(laoFields[i].getName()).append("\">").toString());
						final Class<?> loType = laoFields[i].getType();
						if (loType.isPrimitive()) {
							final String lSType = loType.getName();
							// Boolean
							if ("boolean".equals(lSType)) {
								this.encode(laoFields[i].getBoolean(poObject));
							}
							// Byte
							else if ("byte".equals(lSType)) {
								this.encode(laoFields[i].getByte(poObject));
							}
							// Short
							else if ("short".equals(lSType)) {
								this.encode(laoFields[i].getShort(poObject));
							}
							// Integer
							else if ("int".equals(lSType)) {
								this.encode(laoFields[i].getInt(poObject));
							}
							// Long
							else if ("long".equals(lSType)) {
								this.encode(laoFields[i].getLong(poObject));
							}
							// Float
							else if ("float".equals(lSType)) {
								this.encode(laoFields[i].getFloat(poObject));
							}
							// Double
							else if ("double".equals(lSType)) {
								this.encode(laoFields[i].getDouble(poObject));
							}
							// Character
							else if ("char".equals(lSType)) {
								this.encode(laoFields[i].getChar(poObject));
							}
						}
						// Other object
						else {
							this.encode(laoFields[i].get(poObject));
						}
						// Close the current field
						this.coOutput.write(new StringBuilder("</").append(lSFieldTag).append(">").toString());
					}
				}
			}
		} catch (final IllegalAccessException e) {
			// Skip the remaining fields of this class.
		} catch (final IOException leIO) {
			throw new SerialException(leIO);
		}
		// Encode super class.
		final Class<?> loClass = poClass.getSuperclass();
		// Recursion continues up to java.lang.Object, whose getSuperclass() is null. It also runs
		// after an IllegalAccessException has ended the current class's fields.
		if (loClass != null) {
			this.encode(loClass, poObject);
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.brasanix.vcore.serial.IEncoder#encode(byte[])
	 */
	@Override
	public void encode(final byte[] payBytes) throws SerialException {
		// Whole arrays default to plain base64.
		this.encode(payBytes, 0, payBytes.length, "base64");
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.brasanix.vcore.serial.IEncoder#encode(byte[], int, int)
	 */
	@Override
	public void encode(final byte[] payBytes, final int piOffset, final int piLength) throws SerialException {
		this.encode(payBytes, piOffset, piLength, "base64");
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.brasanix.vcore.serial.IEncoder#encode(byte[], java.lang.String)
	 */
	@Override
	public void encode(final byte[] payBytes, final String pSEncodingMethod) throws SerialException {
		this.encode(payBytes, 0, payBytes.length, pSEncodingMethod);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.brasanix.vcore.serial.IEncoder#encode(byte[], int, int,
	 * java.lang.String)
	 */
	@Override
	public void encode(final byte[] payBytes, final int piOffset, final int piLength, final String pSEncodingMethod) throws SerialException {
		// Output
		String lSData;
		// Case base 64
		if ("base64".equalsIgnoreCase(pSEncodingMethod)) {
			// The method name is matched without regard to case.
			lSData = Base64.encodeBytes(payBytes, piOffset, piLength);
		}
		// Case base 64 gzipped
		else if ("base64gziped".equalsIgnoreCase(pSEncodingMethod)) {
			lSData = Base64.encodeBytes(payBytes, piOffset, piLength, Base64.GZIP);
		}
		// Case hexadecimal
		else if ("binhex".equalsIgnoreCase(pSEncodingMethod)) {
			lSData = XMLToolkit.encodeBinaryToXMLHexa(payBytes, piOffset, piLength);
		}
		// Unsupported
		else {
			// Unknown methods fail before anything is written, so no half-open element is left.
			throw new SerialException(new UnsupportedEncodingException());
		}
		// Binary element
		String lSBinaryTag;
		if (this.cSNamespacePrefix == null) {
			lSBinaryTag = this.caSCurrentTagGrammar[TAG_BINARY];
		} else {
			lSBinaryTag = new StringBuilder(String.valueOf(this.cSNamespacePrefix)).append(":").append(this.caSCurrentTagGrammar[TAG_BINARY]).toString();
		}
		try {
			// The method name goes into the attribute exactly as passed, so the caller's spelling
			// and case are kept.
			this.coOutput.write(new StringBuilder("<").append(lSBinaryTag).append(" ").append(this.caSCurrentAttrGrammar[ATTRIBUTE_ENCODING]).append("=\"").append(pSEncodingMethod).append("\">").append(lSData).append("</").append(lSBinaryTag).append(">").toString());
		} catch (final IOException leIO) {
			throw new SerialException(leIO);
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.brasanix.vcore.serial.IEncoder#encodeRaw(java.lang.CharSequence)
	 */
	@Override
	public void encodeRaw(final CharSequence pSXML) throws SerialException {
		try {
			// Raw text goes out unescaped and without the namespace prefix. The caller must keep
			// the document well-formed.
			this.coOutput.write(pSXML.toString());
		} catch (final IOException leIO) {
			throw new SerialException(leIO);
		}
	}

	/**
	 * Connects to the given writer, using its encoding in the XML declaration.
	 *
	 * @param poWriter
	 *          Writer to connect to.
	 * @throws SerialException
	 *           If a problem occurs while connecting.
	 */
	public void connect(final OutputStreamWriter poWriter) throws SerialException {
		// The declaration names the encoding that getEncoding returns, which can be the
		// Java-specific form such as UTF8.
		this.connect(poWriter, poWriter.getEncoding());
	}

	/**
	 * Connects to the given writer, declaring a UTF-8 encoding.
	 *
	 * @param poWriter
	 *          Writer to connect to.
	 * @throws SerialException
	 *           If a problem occurs while connecting.
	 */
	@Override
	public void connect(final Writer poWriter) throws SerialException {
		// UTF-8 is only declared; the writer's real encoding is not checked against it.
		this.connect(poWriter, "UTF-8");
	}

	/**
	 * Connects to the given writer and writes the XML declaration and root tag
	 * according to the hints.
	 *
	 * @param poWriter
	 *          Writer to connect to.
	 * @param pSEncoding
	 *          Encoding written in the XML declaration.
	 * @throws SerialException
	 *           If a problem occurs while connecting.
	 */
	public void connect(final Writer poWriter, final String pSEncoding) throws SerialException {
		// Close a pre-existing connection
		if (this.coOutput != null) {
			// The previous connection is closed first, while the old root tag and prefix are still
			// set, so the matching closing root tag goes to the old writer. A null writer
			// therefore leaves the encoder disconnected.
			this.close();
		}
		// Connect if parameter is not null
		if (poWriter != null) {
			// Store the output stream
			this.coOutput = poWriter;
			// Write the XML declaration if it's not disabled
			if (this.coHints.get(SerialHints.KEY_STREAM_DECORATIONS) == SerialHints.VALUE_STREAM_DECORATIONS_YES) {
				try {
					// The declaration is written only when the decorations hint holds exactly the
					// YES value.
					this.coOutput.write(new StringBuilder("<?xml version=\"1.0\" encoding=\"").append(pSEncoding).append("\"?>").toString());
				} catch (final IOException leIO) {
					throw new SerialException(leIO);
				}
			}
			// Retrieve hint to use good grammar
			final int liIndex = ((SerialHints.Value) this.coHints.get(SerialHints.KEY_TAGS_TYPE)).getIndex();
			// Tag and attribute grammars come from the same index, so they stay paired. Every
			// encode method reads them, so this must run before any encoding.
			this.caSCurrentTagGrammar = GRAMMARS_TAG[liIndex];
			this.caSCurrentAttrGrammar = GRAMMARS_ATTRIBUTE[liIndex];
			// Get the root tag, if there is one
			final String lSTag = (String) this.coHints.get(SerialHints.KEY_ROOT_TAG);
			// Without a root tag the prefix is cleared too, so namespace hints have no effect.
			if (lSTag == null || lSTag == "VALUE_ROOT_TAG_NO") {
				// No root tag to generate
				this.cSRootTag = null;
				this.cSNamespacePrefix = null;
			} else {
				// Root tag defined, write it
				this.cSRootTag = lSTag;
				try {
					final String lSNamespace = (String) this.coHints.get(SerialHints.KEY_NAMESPACE_URI);
					// Case of no namespace defined
					if (lSNamespace == null || lSNamespace == "VALUE_NAMESPACE_URI_NO") {
						// Use a simple tag
						this.coOutput.write(new StringBuilder("<").append(lSTag).append(">").toString());
						// No prefix
						this.cSNamespacePrefix = null;
					}
					// Namespace defined
					else {
						// A prefix is kept only when a namespace URI is set. Without a prefix the
						// URI becomes the default namespace and element names stay bare.
						final String lSNamespacePrefix = (String) this.coHints.get(SerialHints.KEY_NAMESPACE_PREFIX);
						// Case of no prefix for namespace defined
						if (lSNamespacePrefix == null || lSNamespacePrefix == "VALUE_NAMESPACE_PREFIX_NO") {
							// No namespace prefix
							this.cSNamespacePrefix = null;
							// Tag with a default value for the namespace
							this.coOutput.write(new StringBuilder("<").append(lSTag).append(" xmlns=\"").append(lSNamespace).append("\">").toString());
						}
						// Prefix for namespace defined
						else {
							// Memorize namespace
							this.cSNamespacePrefix = lSNamespacePrefix;
							// Output tag with namespace
							this.coOutput.write(new StringBuilder("<").append(lSNamespacePrefix).append(":").append(lSTag).append(" ").append("xmlns:").append(lSNamespacePrefix).append("=\"").append(lSNamespace).append("\">").toString());
						}
					}
				} catch (final IOException leIO) {
					throw new SerialException(leIO);
				}
			}
		}
	}

	/**
	 * Connects to the given stream, using the charset given by the hints.
	 *
	 * @param poStream
	 *          Stream to connect to.
	 * @throws SerialException
	 *           If a problem occurs while connecting.
	 */
	public void connect(final OutputStream poStream) throws SerialException {
		// A null stream leaves any current connection untouched, unlike a null writer passed to
		// connect(Writer, String).
		if (poStream != null) {
			// Create a writer
			final Object loCharset = this.coHints.get(SerialHints.KEY_CHARSET);
			Writer loOutput = null;
			String lSCharset;
			try {
				// Case null or platform default
				if (loCharset == null || "VALUE_CHARSET_PLATFORM".equals(loCharset)) {
					lSCharset = Charset.defaultCharset().name();
					// The declaration then names the platform default charset.
					loOutput = new OutputStreamWriter(poStream);
				}
				// Case of a string
				else if (loCharset instanceof String) {
					lSCharset = (String) loCharset;
					loOutput = new OutputStreamWriter(poStream, lSCharset);
				}
				// Case of a charset object
				else if (loCharset instanceof Charset) {
					lSCharset = ((Charset) loCharset).name();
					loOutput = new OutputStreamWriter(poStream, ((Charset) loCharset));
				}
				// Unknown object
				else {
					// Hint values of any other type are rejected before a writer is created.
					throw new UnsupportedEncodingException();
				}
			} catch (final UnsupportedEncodingException leEnc) {
				throw new SerialException(leEnc);
			}
			// Use the writer overload to finish connection
			this.connect(loOutput, lSCharset);
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.brasanix.vcore.serial.VCoreTextEncoder#getOutput()
	 */
	@Override
	public Writer getOutput() {
		// Null before the first connect and after close.
		return this.coOutput;
	}
}
