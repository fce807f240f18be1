package com.brasanix.vcore.serial;

import com.brasanix.vcore.util.Base64;
import com.brasanix.vcore.xml.XMLToolkit;

import java.io.IOException;
import java.io.NotSerializableException;
import java.io.Serializable;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.RandomAccess;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The <code>VCoreSAXEncoder</code> encodes values as SAX events sent to a
 * {@link org.xml.sax.ContentHandler}.
 *
 */
public class VCoreSAXEncoder extends VCoreTextEncoder<ContentHandler>
{
	// Attributes
	// ----------------------------------------------------------------------------------------

	/**
	 * The output.
	 */
	ContentHandler			coOutput;

	/**
	 * The attributes of the next element to start.
	 */
	private AttributesImpl	coAttributes;
	/**
	 * Whether a header has to be written.
	 */
	private boolean			cbWantHeader;
	/**
	 * The root tag.
	 */
	private String			cSRootTag;
	/**
	 * The namespace URI.
	 */
	private String			cSNamespaceURI;
	/**
	 * The namespace prefix.
	 */
	private String			cSNamespacePrefix;

	// Constructors
	// ----------------------------------------------------------------------------------------

	/**
	 * Creates an encoder.
	 * 
	 */
	public VCoreSAXEncoder()
	{
		// No output is set; connect() must be called before encoding.
		coAttributes = new AttributesImpl();
	}

	/**
	 * Creates an encoder with the specified output.
	 * 
	 * @param poHandler
	 *                The output.
	 * @exception SerialException
	 *                    Thrown when a SAX error occurs.
	 */
	public VCoreSAXEncoder(ContentHandler poHandler) throws SerialException
	{
		// Must exist before connect(), which passes it to startElement for the root tag.
		coAttributes = new AttributesImpl();
		this.connect(poHandler);
	}

	// Methods
	// ----------------------------------------------------------------------------------------

	/**
	 * Connects this encoder to the specified output object.
	 * 
	 * @param poHandler
	 *                The output. If set to <code>null</code>, the encoder just closes
	 *                any current output.
	 * @exception SerialException
	 *                    Thrown when a SAX error occurs.
	 */
	@Override
	public void connect(ContentHandler poHandler) throws SerialException
	{
		// Any current output is closed first, so its root element and document end are sent before
		// switching handlers. A null handler only closes.
		int liIndex;
		String lSTag;
		String lSNamespace;
		String lSNamespacePrefix;

		// Close current connection
		if (coOutput != null) close();

		// New connection
		if (poHandler != null)
		{
			try
			{
				// The output is stored before any SAX call so close() can reach it if a later step
				// fails.
				coOutput = poHandler;
				// startDocument and endDocument are sent only when the decorations hint is YES.
				// close() checks the same flag.
				cbWantHeader = this.coHints.get(SerialHints.KEY_STREAM_DECORATIONS) == SerialHints.VALUE_STREAM_DECORATIONS_YES;

				// Start document
				if (cbWantHeader) poHandler.startDocument();

				// Computes grammars
				liIndex = ((SerialHints.Value) this.coHints.get(SerialHints.KEY_TAGS_TYPE)).getIndex();
				// Tag and attribute grammars share the index from the tags-type hint. Every encode
				// method reads names from these arrays at fixed positions.
				caSCurrentTagGrammar = VCoreTextEncoder.GRAMMARS_TAG[liIndex];
				caSCurrentAttrGrammar = VCoreTextEncoder.GRAMMARS_ATTRIBUTE[liIndex];

				// Opens root tag : use tags and namespace
				lSTag = (String) this.coHints.get(SerialHints.KEY_ROOT_TAG);
				if ((lSTag == null) || (lSTag == "VALUE_ROOT_TAG_NO"))
				{
					// With no root tag, namespace and prefix are empty, so qualified names equal
					// local names and close() emits no root end tag.
					cSNamespacePrefix = cSNamespaceURI = "";
					cSRootTag = null;
				}
				else
				{
					cSRootTag = lSTag;
					lSNamespace = (String) this.coHints.get(SerialHints.KEY_NAMESPACE_URI);
					if ((lSNamespace == null) || (lSNamespace == "VALUE_NAMESPACE_URI_NO"))
					{
						cSNamespacePrefix = cSNamespaceURI = "";

						// Start element
						coOutput.startElement("", lSTag, lSTag, coAttributes);
					}
					else
					{
						cSNamespaceURI = lSNamespace;
						lSNamespacePrefix = (String) this.coHints.get(SerialHints.KEY_NAMESPACE_PREFIX);
						if ((lSNamespacePrefix == null) || (lSNamespacePrefix == "VALUE_NAMESPACE_PREFIX_NO"))
						{
							// A namespace without a prefix makes the qualified names equal the
							// local names.
							cSNamespacePrefix = "";

							// Start element
							coOutput.startElement(lSNamespace, lSTag, lSTag, coAttributes);
						}
						else
						{
							// The stored prefix includes the colon so every element's qualified
							// name is cSNamespacePrefix + tag, e.g. prefix "v" and tag "int" give
							// "v:int". The prefix must be mapped before the root element that uses
							// it starts.
							cSNamespacePrefix = lSNamespacePrefix + ":";

							// Maps the prefix before beeing used !
							coOutput.startPrefixMapping(lSNamespacePrefix, cSNamespaceURI);

							// Start element
							coOutput.startElement(lSNamespace, lSTag, lSNamespacePrefix + ":" + lSTag, coAttributes);
						}
					}
				}
			}
			catch (SAXException leSAX)
			{
				throw new SerialException(leSAX);
			}
		}
	}

	/**
	 * Returns this encoder's output.
	 * 
	 * @return The output handler.
	 */
	@Override
	public ContentHandler getOutput()
	{
		return coOutput;
	}

	/**
	 * Closes this encoder : it will not be possible to encode new values later.
	 * 
	 * @exception SerialException
	 *                    Thrown when a SAX error occurs.
	 */
	public void close() throws SerialException
	{
		// Close current connection
		try
		{
			// The end tag repeats the names used when the root was opened in connect().
			if (cSRootTag != null) coOutput.endElement(cSNamespaceURI, cSRootTag, cSNamespacePrefix + cSRootTag);
			if (cbWantHeader) coOutput.endDocument();
		}
		catch (SAXException leSAX)
		{
			throw new SerialException(leSAX);
		}

		// Clearing the output stops a later connect() from closing this handler again.
		coOutput = null;
		cSRootTag = null;
		cbWantHeader = false;
	}

	/**
	 * Encodes a value of type "boolean", "byte", "short", "int", "long", "float", "double",
	 * "char" .
	 * 
	 * @param piTag
	 *                The grammar tag index to use.
	 * @param pSValue
	 *                The value.
	 * @exception SerialException
	 *                    Thrown when a SAX error occurs.
	 */
	private void encodeSingleValue(int piTag, String pSValue) throws SerialException
	{
		String lSAttributeValue;
		String lSTagName;

		lSAttributeValue = caSCurrentAttrGrammar[ATTRIBUTE_VALUE];
		lSTagName = caSCurrentTagGrammar[piTag];

		// Check the length
		if (lSTagName.length() < 2 + lSAttributeValue.length())
		{
			// Prefer a tag
			try
			{
				coOutput.startElement(cSNamespaceURI, lSTagName, cSNamespacePrefix + lSTagName, coAttributes);
				char[] lacChars = pSValue.toCharArray();
				coOutput.characters(lacChars, 0, lacChars.length);
				coOutput.endElement(cSNamespaceURI, lSTagName, cSNamespacePrefix + lSTagName);
			}
			catch (SAXException leSAX)
			{
				throw new SerialException(leSAX);
			}
		}
		else
		{
			// Prefer an attribute
			coAttributes.addAttribute("", lSAttributeValue, lSAttributeValue, "CDATA", pSValue);
			try
			{
				coOutput.startElement(cSNamespaceURI, lSTagName, cSNamespacePrefix + lSTagName, coAttributes);
				coOutput.endElement(cSNamespaceURI, lSTagName, cSNamespacePrefix + lSTagName);
			}
			catch (SAXException leSAX)
			{
				throw new SerialException(leSAX);
			}
			finally
			{
				// coAttributes must be empty between calls, because every method passes it to
				// startElement as is. Clearing in finally keeps a failed write from leaking the
				// value attribute onto the next element.
				coAttributes.clear();
			}
		}
	}

	/**
	 * Encodes a null.
	 * 
	 * @exception SerialException
	 *                    Thrown when a SAX error occurs.
	 */
	private void encodeNull() throws SerialException
	{
		String lSTagName;

		// No attribute is added here, so this relies on coAttributes being empty on entry.
		lSTagName = caSCurrentTagGrammar[TAG_NULL];

		try
		{
			coOutput.startElement(cSNamespaceURI, lSTagName, cSNamespacePrefix + lSTagName, coAttributes);
			coOutput.endElement(cSNamespaceURI, lSTagName, cSNamespacePrefix + lSTagName);
		}
		catch (SAXException leSAX)
		{
			throw new SerialException(leSAX);
		}
	}

	/**
	 * Encodes a boolean value.
	 * 
	 * @param pbValue
	 *                The value.
	 * @exception SerialException
	 *                    Thrown when an I/O error occurs.
	 */
	@Override
	public void encode(boolean pbValue) throws SerialException
	{
		this.encodeSingleValue(TAG_PRIMITIVE_BOOL, pbValue ? "true" : "false");
	}

	/**
	 * Encodes an byte value.
	 * 
	 * @param pyValue
	 *                The value.
	 * @exception SerialException
	 *                    Thrown when an I/O error occurs.
	 */
	@Override
	public void encode(byte pyValue) throws SerialException
	{
		this.encodeSingleValue(TAG_PRIMITIVE_BYTE, String.valueOf(pyValue));
	}

	/**
	 * Encodes an char value.
	 * 
	 * @param pcValue
	 *                      The value.
	 * @exception SerialException
	 *                          Thrown when an I/O error occurs.
	 */
	@Override
	public void encode(char pcValue) throws SerialException
	{
		this.encodeSingleValue(TAG_PRIMITIVE_CHAR, XMLToolkit.encodeString(String.valueOf(pcValue)));
	}

	/**
	 * Encodes a {@link java.lang.CharSequence} value.
	 * 
	 * @param pSCharSequence
	 *                The value.
	 * @exception SerialException
	 *                    Thrown when an I/O error occurs.
	 */
	@Override
	public void encode(CharSequence pSCharSequence) throws SerialException
	{
		Class<?> loClass;

		// Switch
		if (pSCharSequence == null)
		{
			this.encodeNull();
		}
		else
		{
			loClass = pSCharSequence.getClass();
			// Exact class tests are enough because String, StringBuffer and StringBuilder are
			// final. The casts pick the private overloads at compile time. Without them the call
			// would resolve back to this method and recurse. Any other CharSequence goes through
			// encode(Object).
			if (loClass == String.class) this.encode((String) pSCharSequence);
			else if (loClass == StringBuffer.class) this.encode((StringBuffer) pSCharSequence);
			else if (loClass == StringBuilder.class) this.encode((StringBuilder) pSCharSequence);
			else this.encode((Object) pSCharSequence);
		}
	}

	/**
	 * Encodes a {@link java.lang.String} value.
	 * 
	 * @param pSString
	 *                The {@link java.lang.String}.
	 * @exception SerialException
	 *                    Thrown when an I/O error occurs.
	 */
	private void encode(String pSString) throws SerialException
	{
		String lSTag;

		// Encode the value in a tag
		lSTag = caSCurrentTagGrammar[TAG_STRING];
		try
		{
			coOutput.startElement(cSNamespaceURI, lSTag, cSNamespacePrefix + lSTag, coAttributes);
			// Like char values and unlike the other primitive single values, string text passes
			// through XMLToolkit.encodeString before being sent.
			char[] lacChars = XMLToolkit.encodeString(pSString).toCharArray();
			coOutput.characters(lacChars, 0, lacChars.length);
			coOutput.endElement(cSNamespaceURI, lSTag, cSNamespacePrefix + lSTag);
		}
		catch (SAXException leSAX)
		{
			throw new SerialException(leSAX);
		}
	}

	/**
	 * Encodes a {@link java.lang.StringBuffer} value.
	 * 
	 * @param pSString
	 *                The {@link java.lang.StringBuffer}.
	 * 
	 * @exception SerialException
	 *                    Thrown when a SAX error occurs.
	 */
	private void encode(StringBuffer pSString) throws SerialException
	{
		String lSTag;

		// Encode the value in a tag
		lSTag = caSCurrentTagGrammar[TAG_STRINGBUFFER];
		try
		{
			coOutput.startElement(cSNamespaceURI, lSTag, cSNamespacePrefix + lSTag, coAttributes);
			char[] lacChars = XMLToolkit.encodeString(pSString.toString()).toCharArray();
			coOutput.characters(lacChars, 0, lacChars.length);
			coOutput.endElement(cSNamespaceURI, lSTag, cSNamespacePrefix + lSTag);
		}
		catch (SAXException leSAX)
		{
			throw new SerialException(leSAX);
		}
	}

	/**
	 * Encodes a {@link java.lang.StringBuilder} value.
	 * 
	 * @param pSString
	 *                The {@link java.lang.StringBuilder}.
	 * 
	 * @exception SerialException
	 *                    Thrown when a SAX error occurs.
	 */
	private void encode(StringBuilder pSString) throws SerialException
	{
		String lSTag;

		// Encode the value in a tag
		lSTag = caSCurrentTagGrammar[TAG_STRINGBUILDER];
		try
		{
			coOutput.startElement(cSNamespaceURI, lSTag, cSNamespacePrefix + lSTag, coAttributes);
			char[] lacChars = XMLToolkit.encodeString(pSString.toString()).toCharArray();
			coOutput.characters(lacChars, 0, lacChars.length);
			coOutput.endElement(cSNamespaceURI, lSTag, cSNamespacePrefix + lSTag);
		}
		catch (SAXException leSAX)
		{
			throw new SerialException(leSAX);
		}
	}

	/**
	 * Encodes a {@link java.util.Collection} value.
	 * 
	 * @param poCollection
	 *                The {@link java.util.Collection}.
	 * @exception SerialException
	 *                    Thrown when an I/O error occurs.
	 */
	@Override
	public void encode(Collection<?> poCollection) throws SerialException
	{
		String lSAttributeClass;
		String lSCollectionTag;
		List<?> loList;
		Iterator<?> loIt;
		int liNbElts;

		// Switch
		if (poCollection == null)
		{
			this.encodeNull();
		}
		else
		{
			// Define the attribute
			lSAttributeClass = caSCurrentAttrGrammar[ATTRIBUTE_CLASS];
			coAttributes.addAttribute("", lSAttributeClass, lSAttributeClass, "CDATA", poCollection.getClass().getName());

			// Encode
			lSCollectionTag = caSCurrentTagGrammar[TAG_COLLECTION];
			try
			{
				coOutput.startElement(cSNamespaceURI, lSCollectionTag, cSNamespacePrefix + lSCollectionTag, coAttributes);
				// The class attribute is cleared right after the start tag so nested elements do
				// not inherit it. The finally block clears it when startElement itself fails.
				coAttributes.clear();
				// RandomAccess collections are read by index and cast to List; the others use an
				// iterator. Each element goes through encode(Object), so a null element becomes a
				// null element tag.
				if (poCollection instanceof RandomAccess)
				{
					loList = (List<?>) poCollection;
					liNbElts = loList.size();
					for (int i = 0; i < liNbElts; i++)
						this.encode(loList.get(i));
				}
				else
				{
					loIt = poCollection.iterator();
					while (loIt.hasNext())
						this.encode(loIt.next());
				}
				coOutput.endElement(cSNamespaceURI, lSCollectionTag, cSNamespacePrefix + lSCollectionTag);
			}
			catch (SAXException leSAX)
			{
				throw new SerialException(leSAX);
			}
			finally
			{
				coAttributes.clear();
			}
		}
	}

	/**
	 * Encodes a java.util.Date.
	 * 
	 * @param poDate
	 *                The date.
	 * @exception SerialException
	 *                    Thrown when an I/O error occurs.
	 */
	@Override
	public void encode(Date poDate) throws SerialException
	{
		if (poDate == null)
		{
			this.encodeNull();
		}
		else
		{
			// Dates are written as epoch milliseconds, e.g. new Date(0) gives "0".
			this.encodeSingleValue(TAG_DATE, String.valueOf(poDate.getTime()));
		}
	}

	/**
	 * Encodes a double value.
	 * 
	 * @param pdValue
	 *                The value.
	 * @exception SerialException
	 *                    Thrown when an I/O error occurs.
	 */
	@Override
	public void encode(double pdValue) throws SerialException
	{
		this.encodeSingleValue(TAG_PRIMITIVE_DOUBLE, String.valueOf(pdValue));
	}

	/**
	 * Encodes a float value.
	 * 
	 * @param pfValue
	 *                The value.
	 * @exception SerialException
	 *                    Thrown when an I/O error occurs.
	 */
	@Override
	public void encode(float pfValue) throws SerialException
	{
		this.encodeSingleValue(TAG_PRIMITIVE_FLOAT, String.valueOf(pfValue));
	}

	/**
	 * Encodes an int value.
	 * 
	 * @param piValue
	 *                The value.
	 * @exception SerialException
	 *                    Thrown when an I/O error occurs.
	 */
	@Override
	public void encode(int piValue) throws SerialException
	{
		this.encodeSingleValue(TAG_PRIMITIVE_INT, String.valueOf(piValue));
	}

	/**
	 * Encodes a long value.
	 * 
	 * @param plValue
	 *                The value.
	 * @exception SerialException
	 *                    Thrown when an I/O error occurs.
	 */
	@Override
	public void encode(long plValue) throws SerialException
	{
		this.encodeSingleValue(TAG_PRIMITIVE_LONG, String.valueOf(plValue));
	}

	/**
	 * Encodes a short value.
	 * 
	 * @param psValue
	 *                The value.
	 * @exception SerialException
	 *                    Thrown when an I/O error occurs.
	 */
	@Override
	public void encode(short psValue) throws SerialException
	{
		this.encodeSingleValue(TAG_PRIMITIVE_SHORT, String.valueOf(psValue));
	}

	/**
	 * Encodes a Map object.
	 * 
	 * @param poMap
	 *                The Map to encode.
	 * 
	 * @exception SerialException
	 *                    Thrown when a SAX error occurs.
	 */
	@Override
	public void encode(Map<?, ?> poMap) throws SerialException
	{
		String lSAttributeClass;
		String lSMapTag;
		String lSPairTag;
		String lSKeyTag;
		String lSValueTag;

		// Switch
		if (poMap == null)
		{
			this.encodeNull();
		}
		else
		{
			// Define the attribute
			lSAttributeClass = caSCurrentAttrGrammar[ATTRIBUTE_CLASS];
			coAttributes.addAttribute("", lSAttributeClass, lSAttributeClass, "CDATA", poMap.getClass().getName());

			// Encode
			lSMapTag = caSCurrentTagGrammar[TAG_MAP];
			lSPairTag = caSCurrentTagGrammar[TAG_MAP_PAIR];
			lSKeyTag = caSCurrentTagGrammar[TAG_MAP_KEY];
			lSValueTag = caSCurrentTagGrammar[TAG_MAP_VALUE];
			try
			{
				coOutput.startElement(cSNamespaceURI, lSMapTag, cSNamespacePrefix + lSMapTag, coAttributes);
				coAttributes.clear();
				// Each entry becomes a pair element holding a key element then a value element, in
				// entrySet order. Null keys or values are written as null tags.
				for (Map.Entry<? extends Object, ? extends Object> loEntry : poMap.entrySet())
				{
					coOutput.startElement(cSNamespaceURI, lSPairTag, cSNamespacePrefix + lSPairTag, coAttributes);
					coOutput.startElement(cSNamespaceURI, lSKeyTag, cSNamespacePrefix + lSKeyTag, coAttributes);
					this.encode(loEntry.getKey());
					coOutput.endElement(cSNamespaceURI, lSKeyTag, cSNamespacePrefix + lSKeyTag);
					coOutput.startElement(cSNamespaceURI, lSValueTag, cSNamespacePrefix + lSValueTag, coAttributes);
					this.encode(loEntry.getValue());
					coOutput.endElement(cSNamespaceURI, lSValueTag, cSNamespacePrefix + lSValueTag);
					coOutput.endElement(cSNamespaceURI, lSPairTag, cSNamespacePrefix + lSPairTag);
				}
				coOutput.endElement(cSNamespaceURI, lSMapTag, cSNamespacePrefix + lSMapTag);
			}
			catch (SAXException leSAX)
			{
				throw new SerialException(leSAX);
			}
			finally
			{
				coAttributes.clear();
			}
		}
	}

	/**
	 * Encodes an object of any standard type.
	 * 
	 * @param poObject
	 *                The object to encode.
	 * @exception SerialException
	 *                    Thrown when an I/O error occurs.
	 */
	@Override
	public void encode(Object poObject) throws SerialException
	{
		int liLength;
		Class<?> loType;
		int liDepth;
		String lSTag;
		String lSClsAttribute;
		String lSLengthAttribute;
		StringBuilder lSBuffer;
		String lSObjectName;
		char[] lacData;
		String lSData;
		String lSSerialTag;

		// Switch depending on the object's type
		if (poObject == null)
		{
			this.encodeNull();
		}
		else if (poObject.getClass().isArray())
		{
			loType = poObject.getClass().getComponentType();
			lSObjectName = poObject.getClass().getName();
			liLength = Array.getLength(poObject);

			// Find the nesting level (count the matching caracters)
			liDepth = 0;
			// An array class name has one '[' per dimension, e.g. "[[I" for int[][] gives depth 2
			// and "[I" gives 1. The name always ends with a non-'[' character, so charAt never
			// runs past the end.
			while ((lSObjectName.charAt(liDepth) == '[') && (liDepth < lSObjectName.length()))
				liDepth++;

			// Encode tags etc.
			lSTag = caSCurrentTagGrammar[TAG_ARRAY];
			try
			{
				// Add Attribute class
				lSClsAttribute = caSCurrentAttrGrammar[ATTRIBUTE_CLASS];
				// The class attribute holds the component type, not the array type: "[I" for an
				// int[][] and "java.lang.String" for a String[]. The length attribute holds the
				// element count of this level.
				coAttributes.addAttribute("", lSClsAttribute, lSClsAttribute, "CDATA", loType.getName());

				// Add Attribute length
				lSLengthAttribute = caSCurrentAttrGrammar[ATTRIBUTE_LENGTH];
				coAttributes.addAttribute("", lSLengthAttribute, lSLengthAttribute, "CDATA", String.valueOf(liLength));

				// Start element and clear the attributes
				coOutput.startElement(cSNamespaceURI, lSTag, cSNamespacePrefix + lSTag, coAttributes);
				coAttributes.clear();

				// Depending on the nesting level...
				if (liDepth > 1)
				{
					for (int i = 0; i < liLength; i++)
						this.encode(Array.get(poObject, i));
				}
				else
				{
					// Optimize if the type is a primitive type
					if (loType.equals(boolean.class))
					{
						// Primitive values are joined by single spaces, e.g. int[]{1,2,3} gives "1
						// 2 3". Text is sent in several characters() calls once the buffer passes
						// 2000 chars, so a receiver must join consecutive chunks. A chunk may
						// start with the separating space. An empty array produces no text.
						lSBuffer = new StringBuilder(2 * 1024);
						for (int i = 0; i < liLength; i++)
						{
							// Encode the buffer if it's too large
							if (lSBuffer.length() > (2000))
							{
								lacData = lSBuffer.toString().toCharArray();
								coOutput.characters(lacData, 0, lacData.length);
								lSBuffer.setLength(0);
							}

							// Encode the value
							if (i > 0) lSBuffer.append(" ");
							lSBuffer.append(Array.getBoolean(poObject, i));
						}
						if (lSBuffer.length() > 0)
						{
							lacData = lSBuffer.toString().toCharArray();
							coOutput.characters(lacData, 0, lacData.length);
						}
					}
					else if (loType.equals(byte.class))
					{
						lSBuffer = new StringBuilder(2 * 1024);
						for (int i = 0; i < liLength; i++)
						{
							// Encode the buffer if it's too large
							if (lSBuffer.length() > (2000))
							{
								lacData = lSBuffer.toString().toCharArray();
								coOutput.characters(lacData, 0, lacData.length);
								lSBuffer.setLength(0);
							}

							// Encode the value
							if (i > 0) lSBuffer.append(" ");
							lSBuffer.append(Array.getByte(poObject, i));
						}
						if (lSBuffer.length() > 0)
						{
							lacData = lSBuffer.toString().toCharArray();
							coOutput.characters(lacData, 0, lacData.length);
						}
					}
					else if (loType.equals(short.class))
					{
						lSBuffer = new StringBuilder(2 * 1024);
						for (int i = 0; i < liLength; i++)
						{
							// Encode the buffer if it's too large
							if (lSBuffer.length() > (2000))
							{
								lacData = lSBuffer.toString().toCharArray();
								coOutput.characters(lacData, 0, lacData.length);
								lSBuffer.setLength(0);
							}

							// Encode the value
							if (i > 0) lSBuffer.append(" ");
							lSBuffer.append(Array.getShort(poObject, i));
						}
						if (lSBuffer.length() > 0)
						{
							lacData = lSBuffer.toString().toCharArray();
							coOutput.characters(lacData, 0, lacData.length);
						}
					}
					else if (loType.equals(int.class))
					{
						lSBuffer = new StringBuilder(2 * 1024);
						for (int i = 0; i < liLength; i++)
						{
							// Encode the buffer if it's too large
							if (lSBuffer.length() > (2000))
							{
								lacData = lSBuffer.toString().toCharArray();
								coOutput.characters(lacData, 0, lacData.length);
								lSBuffer.setLength(0);
							}

							// Encode the value
							if (i > 0) lSBuffer.append(" ");
							lSBuffer.append(Array.getInt(poObject, i));
						}
						if (lSBuffer.length() > 0)
						{
							lacData = lSBuffer.toString().toCharArray();
							coOutput.characters(lacData, 0, lacData.length);
						}
					}
					else if (loType.equals(long.class))
					{
						lSBuffer = new StringBuilder(2 * 1024);
						for (int i = 0; i < liLength; i++)
						{
							// Encode the buffer if it's too large
							if (lSBuffer.length() > (2000))
							{
								lacData = lSBuffer.toString().toCharArray();
								coOutput.characters(lacData, 0, lacData.length);
								lSBuffer.setLength(0);
							}

							// Encode the value
							if (i > 0) lSBuffer.append(" ");
							lSBuffer.append(Array.getLong(poObject, i));
						}
						if (lSBuffer.length() > 0)
						{
							lacData = lSBuffer.toString().toCharArray();
							coOutput.characters(lacData, 0, lacData.length);
						}
					}
					else if (loType.equals(float.class))
					{
						lSBuffer = new StringBuilder(2 * 1024);
						for (int i = 0; i < liLength; i++)
						{
							// Encode the buffer if it's too large
							if (lSBuffer.length() > (2000))
							{
								lacData = lSBuffer.toString().toCharArray();
								coOutput.characters(lacData, 0, lacData.length);
								lSBuffer.setLength(0);
							}

							// Encode the value
							if (i > 0) lSBuffer.append(" ");
							lSBuffer.append(Array.getFloat(poObject, i));
						}
						if (lSBuffer.length() > 0)
						{
							lacData = lSBuffer.toString().toCharArray();
							coOutput.characters(lacData, 0, lacData.length);
						}
					}
					else if (loType.equals(double.class))
					{
						lSBuffer = new StringBuilder(2 * 1024);
						for (int i = 0; i < liLength; i++)
						{
							// Encode the buffer if it's too large
							if (lSBuffer.length() > (2000))
							{
								lacData = lSBuffer.toString().toCharArray();
								coOutput.characters(lacData, 0, lacData.length);
								lSBuffer.setLength(0);
							}

							// Encode the value
							if (i > 0) lSBuffer.append(" ");
							lSBuffer.append(Array.getDouble(poObject, i));
						}
						if (lSBuffer.length() > 0)
						{
							lacData = lSBuffer.toString().toCharArray();
							coOutput.characters(lacData, 0, lacData.length);
						}
					}
					else if (loType.equals(char.class))
					{
						lSBuffer = new StringBuilder(2 * 1024);
						for (int i = 0; i < liLength; i++)
						{
							// Encode the buffer if it's too large
							if (lSBuffer.length() > (2000))
							{
								lacData = lSBuffer.toString().toCharArray();
								coOutput.characters(lacData, 0, lacData.length);
								lSBuffer.setLength(0);
							}

							// Encode the value
							if (i > 0) lSBuffer.append(" ");
							lSBuffer.append(XMLToolkit.encodeString(String.valueOf(Array.getChar(poObject, i))));
						}
						if (lSBuffer.length() > 0)
						{
							lacData = lSBuffer.toString().toCharArray();
							coOutput.characters(lacData, 0, lacData.length);
						}
					}
					else
					{
						// Encode object by object
						for (int i = 0; i < liLength; i++)
							this.encode(Array.get(poObject, i));
					}
				}

				// End element
				coOutput.endElement(cSNamespaceURI, lSTag, cSNamespacePrefix + lSTag);
			}
			catch (SAXException leSAX)
			{
				throw new SerialException(leSAX);
			}
		}
		else if (poObject instanceof IExternalizable)
		{
			// The order of these tests decides the format for objects matching several types.
			// IExternalizable beats ISerializable, and both beat the Collection, Map, String and
			// Date forms.
			this.encode((IExternalizable) poObject);
		}
		else if (poObject instanceof ISerializable)
		{
			this.encode((ISerializable) poObject);
		}
		else if (poObject instanceof Collection)
		{
			this.encode((Collection) poObject);
		}
		else if (poObject instanceof Map)
		{
			this.encode((Map) poObject);
		}
		else if (poObject instanceof String)
		{
			this.encode((String) poObject);
		}
		else if (poObject instanceof StringBuilder)
		{
			this.encode((StringBuilder) poObject);
		}
		else if (poObject instanceof StringBuffer)
		{
			this.encode((StringBuffer) poObject);
		}
		else if (poObject instanceof Date)
		{
			this.encode((Date) poObject);
		}
		else if (poObject instanceof Number)
		{
			// Encode manually
			try
			{
				// Add the tag
				lSTag = caSCurrentTagGrammar[TAG_NUMBER];

				// Add Attribute class
				lSClsAttribute = caSCurrentAttrGrammar[ATTRIBUTE_CLASS];
				// Boxed numbers reach here, not the primitive single-value form. An Integer 42
				// becomes the text "42" with class attribute "java.lang.Integer".
				coAttributes.addAttribute("", lSClsAttribute, lSClsAttribute, "CDATA", poObject.getClass().getName());

				// Start element and clear the attributes
				coOutput.startElement(cSNamespaceURI, lSTag, cSNamespacePrefix + lSTag, coAttributes);
				coAttributes.clear();

				// Encode the value
				lacData = poObject.toString().toCharArray();
				coOutput.characters(lacData, 0, lacData.length);

				// End element
				coOutput.endElement(cSNamespaceURI, lSTag, cSNamespacePrefix + lSTag);
			}
			catch (SAXException leSAX)
			{
				throw new SerialException(leSAX);
			}
		}
		else if (poObject instanceof Throwable)
		{
			// Throwable must be tested before the Serializable branch. Every Throwable is
			// Serializable, so without this check exceptions would be written as an opaque Base64
			// blob.
			this.encode((Throwable) poObject);
		}
		else if (poObject instanceof java.io.Serializable)
		{
			// Encode in Base64 and in a specific tag to warn
			// the decoder that the data may be decoded using
			// standard Java

			// Encode the object in Base64
			lSData = Base64.encodeObject((Serializable) poObject);
			// A null result from Base64.encodeObject is reported as NotSerializableException, and
			// no element is emitted.
			if (lSData == null) throw new SerialException(new NotSerializableException());
			else
			{
				// Add the tag
				lSSerialTag = caSCurrentTagGrammar[TAG_JAVA_SERIALIZE];

				// Encode the value
				try
				{
					coOutput.startElement(cSNamespaceURI, lSSerialTag, cSNamespacePrefix + lSSerialTag, coAttributes);
					lacData = lSData.toCharArray();
					coOutput.characters(lacData, 0, lacData.length);
					coOutput.endElement(cSNamespaceURI, lSSerialTag, cSNamespacePrefix + lSSerialTag);
				}
				catch (SAXException leSAX)
				{
					throw new SerialException(leSAX);
				}
			}
		}
		else
		{
			// Reached for any non-null value that is not an array, none of the handled types and
			// not Serializable.
			throw new SerialException(new NotSerializableException());
		}
	}

	/**
	 * Encodes a {@link java.lang.Throwable} object.
	 * 
	 * @param poThrowable
	 *                The {@link java.lang.Throwable} to encode.
	 * 
	 * @exception SerialException
	 *                    Thrown when a SAX error occurs.
	 */
	@Override
	public void encode(Throwable poThrowable) throws SerialException
	{
		String lSTagThrow;
		String lSTagStack;
		String lSTagFrame;
		String lSTagMessage;
		String lSClsAttribute;
		String lSMethodAttribute;
		String lSFileAttribute;
		String lSLineAttribute;
		String lSNativeAttribute;
		StackTraceElement[] laoCallStack;
		StackTraceElement loTrace;
		char[] lacMsg;

		if (poThrowable == null)
		{
			this.encodeNull();
		}
		// Use it if possible
		else if (poThrowable instanceof ISerializable)
		{
			this.encode((ISerializable) poThrowable);
		}
		else
		{
			try
			{
				// Add the tag
				lSTagThrow = caSCurrentTagGrammar[TAG_THROWABLE];

				// Add Attribute class
				lSClsAttribute = caSCurrentAttrGrammar[ATTRIBUTE_CLASS];
				coAttributes.addAttribute("", lSClsAttribute, lSClsAttribute, "CDATA", poThrowable.getClass().getName());

				// Start element and clear the attributes
				coOutput.startElement(cSNamespaceURI, lSTagThrow, cSNamespacePrefix + lSTagThrow, coAttributes);
				coAttributes.clear();

				// Add the message
				if (poThrowable.getMessage() != null)
				{
					lSTagMessage = caSCurrentTagGrammar[TAG_THROWABLE_MSG];
					coOutput.startElement(cSNamespaceURI, lSTagMessage, cSNamespacePrefix + lSTagMessage, coAttributes);
					lacMsg = XMLToolkit.encodeString(poThrowable.getMessage()).toCharArray();
					coOutput.characters(lacMsg, 0, lacMsg.length);
					coOutput.endElement(cSNamespaceURI, lSTagMessage, cSNamespacePrefix + lSTagMessage);
				}

				// Add the call stack
				laoCallStack = poThrowable.getStackTrace();
				// The cause, if any, is written before the stack element. It recurses through
				// encode(Throwable), so a chain of causes nests one throwable element inside
				// another.
				if ((laoCallStack.length > 0) || (poThrowable.getCause() != null))
				{
					// Encode the cause
					if (poThrowable.getCause() != null) this.encode(poThrowable.getCause());

					if (laoCallStack.length > 0)
					{
						// Add the tag
						lSTagStack = caSCurrentTagGrammar[TAG_THROWABLE_STACK];
						lSTagFrame = caSCurrentTagGrammar[TAG_THROWABLE_FRAME];

						// Frame attributes
						lSNativeAttribute = caSCurrentAttrGrammar[ATTRIBUTE_NATIVE];
						lSFileAttribute = caSCurrentAttrGrammar[ATTRIBUTE_FILE];
						lSLineAttribute = caSCurrentAttrGrammar[ATTRIBUTE_LINE];
						lSMethodAttribute = caSCurrentAttrGrammar[ATTRIBUTE_METHOD];

						coOutput.startElement(cSNamespaceURI, lSTagStack, cSNamespacePrefix + lSTagStack, coAttributes);

						for (int i = 0; i < laoCallStack.length; i++)
						{
							loTrace = laoCallStack[i];

							// The native flag is always written. File, line, class and method
							// attributes are added only when known. A negative line number means
							// unknown, so it is left out.
							coAttributes.addAttribute("", lSNativeAttribute, lSNativeAttribute, "CDATA", String.valueOf(loTrace.isNativeMethod()));
							if (loTrace.getFileName() != null) coAttributes.addAttribute("", lSFileAttribute, lSFileAttribute, "CDATA", loTrace.getFileName());
							if (loTrace.getLineNumber() >= 0) coAttributes.addAttribute("", lSLineAttribute, lSLineAttribute, "CDATA", String.valueOf(loTrace.getLineNumber()));
							// Frames reuse the class attribute name that also tags the throwable
							// itself.
							if (loTrace.getClassName() != null) coAttributes.addAttribute("", lSClsAttribute, lSClsAttribute, "CDATA", loTrace.getClassName());
							if (loTrace.getMethodName() != null) coAttributes.addAttribute("", lSMethodAttribute, lSMethodAttribute, "CDATA", XMLToolkit.encodeString(loTrace.getMethodName()));

							// Add tag
							coOutput.startElement(cSNamespaceURI, lSTagFrame, cSNamespacePrefix + lSTagFrame, coAttributes);
							// Cleared before the frame ends so the next frame starts with an empty
							// attribute set.
							coAttributes.clear();
							coOutput.endElement(cSNamespaceURI, lSTagFrame, cSNamespacePrefix + lSTagFrame);
						}

						// Close
						coOutput.endElement(cSNamespaceURI, lSTagStack, cSNamespacePrefix + lSTagStack);
					}
				}

				// Close
				coOutput.endElement(cSNamespaceURI, lSTagThrow, cSNamespacePrefix + lSTagThrow);
			}
			catch (SAXException leSAX)
			{
				throw new SerialException(leSAX);
			}
		}
	}

	/**
	 * Encodes an {@link IExternalizable} object.
	 * 
	 * @param poObject
	 *                The object.
	 * @exception SerialException
	 *                    Thrown when an I/O error occurs.
	 */
	private void encode(IExternalizable poObject) throws SerialException
	{
		String lSTag;
		String lSClsAttribute;

		// Add the tag
		lSTag = caSCurrentTagGrammar[TAG_RAW];

		// Add Attribute class
		lSClsAttribute = caSCurrentAttrGrammar[ATTRIBUTE_CLASS];
		try
		{
			coAttributes.addAttribute("", lSClsAttribute, lSClsAttribute, "CDATA", poObject.getClass().getName());

			// Start element and clear the attributes
			coOutput.startElement(cSNamespaceURI, lSTag, cSNamespacePrefix + lSTag, coAttributes);
			coAttributes.clear();

			// Encode the value
			poObject.encode(this);

			// Close
			coOutput.endElement(cSNamespaceURI, lSTag, cSNamespacePrefix + lSTag);
		}
		catch (SAXException leSAX)
		{
			throw new SerialException(leSAX);
		}
	}

	/**
	 * Encodes an {@link ISerializable} object.
	 * 
	 * @param poObject
	 *                The object.
	 * @exception SerialException
	 *                    Thrown when an I/O error occurs.
	 */
	private void encode(ISerializable poObject) throws SerialException
	{
		String lSTag;
		String lSClsAttribute;

		// Add the tag
		lSTag = caSCurrentTagGrammar[TAG_OBJECT];

		// Add Attribute class
		lSClsAttribute = caSCurrentAttrGrammar[ATTRIBUTE_CLASS];
		try
		{
			coAttributes.addAttribute("", lSClsAttribute, lSClsAttribute, "CDATA", poObject.getClass().getName());

			// Start element and clear the attributes
			coOutput.startElement(cSNamespaceURI, lSTag, cSNamespacePrefix + lSTag, coAttributes);
			coAttributes.clear();

			// Encode the value
			this.encode(poObject.getClass(), poObject);

			// Close
			coOutput.endElement(cSNamespaceURI, lSTag, cSNamespacePrefix + lSTag);
		}
		catch (SAXException leSAX)
		{
			throw new SerialException(leSAX);
		}
	}

	/**
	 * Encodes the fields declared by the given class, then those of its superclasses.
	 * 
	 * @param poClass
	 *                The class whose declared fields are encoded.
	 * @param poObject
	 *                The object whose field values are read.
	 * @throws SerialException
	 *                 If some problem occures.
	 */
	private void encode(Class<?> poClass, ISerializable poObject) throws SerialException
	{
		String lSFieldTag;
		String lSNameAttribute;
		String lSType;
		Field[] laoFields;
		int liModifiers;
		Class<?> loType;

		// Encode the fields
		try
		{
			laoFields = poClass.getDeclaredFields();
			AccessibleObject.setAccessible(laoFields, true);
			lSFieldTag = caSCurrentTagGrammar[TAG_FIELD];
			lSNameAttribute = caSCurrentAttrGrammar[ATTRIBUTE_NAME];
			// Declared fields are walked from last to first. Reflection gives no fixed order, so a
			// reader should match fields by the name attribute rather than by position.
			for (int i = laoFields.length; i-- > 0;)
			{
				// Fields named "class$..." are skipped.
				if (!laoFields[i].getName().startsWith("class$"))
				{
					liModifiers = laoFields[i].getModifiers();
					// Skips transient fields and static final fields. Static non-final fields pass
					// this test and are written like instance fields.
					if ((!Modifier.isTransient(liModifiers)) && ((!Modifier.isFinal(liModifiers) || (!Modifier.isStatic(liModifiers)))))
					{
						coAttributes.addAttribute("", lSNameAttribute, lSNameAttribute, "CDATA", laoFields[i].getName());
						coOutput.startElement(cSNamespaceURI, lSFieldTag, cSNamespacePrefix + lSFieldTag, coAttributes);
						coAttributes.clear();
						loType = laoFields[i].getType();
						if (loType.isPrimitive())
						{
							lSType = loType.getName();
							// Primitive fields go through the primitive overloads and so use the
							// single-value form. Reference fields go through encode(Object).
							if ("boolean".equals(lSType)) this.encode(laoFields[i].getBoolean(poObject));
							else if ("byte".equals(lSType)) this.encode(laoFields[i].getByte(poObject));
							else if ("short".equals(lSType)) this.encode(laoFields[i].getShort(poObject));
							else if ("int".equals(lSType)) this.encode(laoFields[i].getInt(poObject));
							else if ("long".equals(lSType)) this.encode(laoFields[i].getLong(poObject));
							else if ("float".equals(lSType)) this.encode(laoFields[i].getFloat(poObject));
							else if ("double".equals(lSType)) this.encode(laoFields[i].getDouble(poObject));
							else if ("char".equals(lSType)) this.encode(laoFields[i].getChar(poObject));
						}
						else
						{
							this.encode(laoFields[i].get(poObject));
						}
						coOutput.endElement(cSNamespaceURI, lSFieldTag, cSNamespacePrefix + lSFieldTag);
					}
				}
			}
		}
		catch (IllegalAccessException e)
		{
			// Stop encoding this class's fields and go on with the superclass.
		}
		catch (SAXException leSAX)
		{
			throw new SerialException(leSAX);
		}

		// Include inherited fields
		Class<?> loClass = poClass.getSuperclass();
		// Recurses up the hierarchy until getSuperclass() returns null. Each level's fields follow
		// those of its subclass inside the same object element.
		if (loClass != null) this.encode(loClass, poObject);
	}

	/**
	 * Encodes an array of bytes in base64.
	 * 
	 * @param payBytes
	 *                The bytes to encode.
	 * @exception SerialException
	 *                    Thrown when an I/O error occurs.
	 */
	@Override
	public void encode(byte[] payBytes) throws SerialException
	{
		this.encode(payBytes, 0, payBytes.length, "base64");
	}

	/**
	 * Encodes a sub-array of bytes in base64. The <code>offset</code> and
	 * <code>length</code> variables give the offsets for the subarray of bytes; it is not
	 * necessary to encode the entire array.
	 * 
	 * @param payBytes
	 *                The bytes array that includes the bytes to encode.
	 * @param piOffset
	 *                The index of the first byte to encode.
	 * @param piLength
	 *                The number of bytes to encode.
	 * @exception SerialException
	 *                    Thrown when an I/O error occurs.
	 */
	@Override
	public void encode(byte[] payBytes, int piOffset, int piLength) throws SerialException
	{
		this.encode(payBytes, piOffset, piLength, "base64");
	}

	/**
	 * Encodes an array of bytes with the given encoding method.
	 * 
	 * @param payBytes
	 *                The bytes to encode.
	 * @param pSEncodingMethod
	 *                The encoding method: "base64", "base64gziped" or "binhex".
	 * @exception SerialException
	 *                    Thrown when an I/O error occurs.
	 */
	@Override
	public void encode(byte[] payBytes, String pSEncodingMethod) throws SerialException
	{
		this.encode(payBytes, 0, payBytes.length, pSEncodingMethod);
	}

	/**
	 * Encodes a sub-array of bytes. The <code>offset</code> and <code>length</code>
	 * variables give the offsets for the subarray of bytes; it is not necessary to encode
	 * the entire array.
	 * 
	 * @param payBytes
	 *                The bytes array that includes the bytes to encode.
	 * @param piOffset
	 *                The index of the first byte to encode.
	 * @param piLength
	 *                The number of bytes to encode.
	 * @param pSEncodingMethod
	 *                The encoding method: "base64", "base64gziped" or "binhex".
	 * @exception SerialException
	 *                    Thrown when an I/O error occurs or the encoding method is unsupported.
	 */
	@Override
	public void encode(byte[] payBytes, int piOffset, int piLength, String pSEncodingMethod) throws SerialException
	{
		char[] lacData;
		String lSBinaryTag;
		String lSEncodingAttr;

		// Encode the data
		if ("base64".equalsIgnoreCase(pSEncodingMethod))
		{
			lacData = Base64.encodeBytes(payBytes, piOffset, piLength).toCharArray();
		}
		else if ("base64gziped".equalsIgnoreCase(pSEncodingMethod))
		{
			lacData = Base64.encodeBytes(payBytes, piOffset, piLength, Base64.GZIP).toCharArray();
		}
		else if ("binhex".equalsIgnoreCase(pSEncodingMethod))
		{
			lacData = XMLToolkit.encodeBinaryToXMLHexa(payBytes, piOffset, piLength).toCharArray();
		}
		else
		{
			// Thrown before any attribute is added, so coAttributes stays empty for the next
			// element.
			throw new SerialException(new UnsupportedEncodingException());
		}

		// Add the binary tag with its encoding attribute
		lSBinaryTag = caSCurrentTagGrammar[TAG_BINARY];
		lSEncodingAttr = caSCurrentAttrGrammar[ATTRIBUTE_ENCODING];
		// The method name is matched case-insensitively but written as given, e.g. "BASE64" is
		// accepted and stored as "BASE64".
		coAttributes.addAttribute("", lSEncodingAttr, lSEncodingAttr, "CDATA", pSEncodingMethod);
		try
		{
			coOutput.startElement(cSNamespaceURI, lSBinaryTag, cSNamespacePrefix + lSBinaryTag, coAttributes);
			coOutput.characters(lacData, 0, lacData.length);
			coOutput.endElement(cSNamespaceURI, lSBinaryTag, cSNamespacePrefix + lSBinaryTag);
		}
		catch (SAXException leSAX)
		{
			throw new SerialException(leSAX);
		}
		finally
		{
			coAttributes.clear();
		}
	}

	/**
	 * Encodes a portion of raw XML source. Under certain contexts, the user may want to
	 * encode data as is, without any processing. This method should only be used to encode
	 * portion of valid XML/VCS fragments. Only the elements and the character data of the
	 * fragment are forwarded to the output. <br />
	 * <br />
	 * <b>Nota</b> Enclose the fragment in a <code>CDATA</code> block if need to be protected
	 * (object binding).
	 * 
	 * @param pSXML data to be encoded.
	 * @throws SerialException If a parsing problem occured.
	 */
	@Override
	public void encodeRaw( CharSequence pSXML ) throws SerialException
	{
		try
		{
			// Each call builds a new parser, and the text must be one well-formed document with a
			// single root. Only element and character events reach the output. Document start and
			// end, prefix mappings and processing instructions are dropped. The factory is not
			// namespace-aware by default, so elements may arrive with an empty URI and local name
			// and only the qualified name set.
			SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(pSXML.toString())), new RawHandler());
		}
		catch (ParserConfigurationException leParse)
		{
			throw new SerialException(leParse);
		}
		catch (IOException leIO)
		{
			throw new SerialException(leIO);
		}
		catch (SAXException lePb)
		{
			throw new SerialException(lePb);
		}
	}

	/**
	 * Local - serial stream handler.<br />
	 * Forwards the parser events to this encoder's output.
	 */
	private class RawHandler extends DefaultHandler
	{
		/**
		 * Default constructor.
		 */
		RawHandler() {}

		@Override
		public void startElement(String pUri, String pLocalName, String pName, Attributes pAttributes) throws SAXException
		{
			// The parser's Attributes object is passed straight through and is only valid during
			// this call.
			coOutput.startElement(pUri, pLocalName, pName, pAttributes);
		}

		@Override
		public void endElement(String pUri, String pLocalName, String pName) throws SAXException
		{
			coOutput.endElement(pUri, pLocalName, pName);
		}

		@Override
		public void characters(char[] pCh, int pStart, int pLength) throws SAXException
		{
			coOutput.characters(pCh, pStart, pLength);
		}
	}
}
