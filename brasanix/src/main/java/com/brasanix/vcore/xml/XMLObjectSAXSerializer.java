package com.brasanix.vcore.xml;

import com.brasanix.vcore.util.Base64;
import com.brasanix.vcore.xml.parsers.SAXTokenizer;

import java.io.IOException;
import java.io.StringWriter;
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

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * An <code>XMLObjectSAXSerializer</code> provides methods to translate serializable
 * {@link com.brasanix.vcore.xml.XMLSerializable XMLSerializable} objects and base
 * data types into XML-SAX text and push it into a content handler.
 * A content handler is an object implementing the <code>org.xml.sax.ContentHandler</code>
 * interface.<br>
 * Capability to (de)serialize an object in XML-SAX is closely related
 * to the coding of this object. A {@link com.brasanix.vcore.xml.XMLSerializable
 * XMLSerializable} object is serialized by writing all its fields except transient
 * and static final ones.<br>
 * 
 * 
 * @see com.brasanix.vcore.xml.XMLSerializable
 * @see com.brasanix.vcore.xml.XMLObjectStringSerializer
 *
 */
public class XMLObjectSAXSerializer implements XMLObjectSerializer
{
  /**
   * The object doing the real output of the serialized stream
   */
  private ContentHandler coOutput;
  
  /**
   * Namespace prefix used for internal element naming
   */
  private final String cSPrefix;
  
  /**
   * True when the XML output is not optimized for smaller size
   */
  private boolean cbNotOptimized;
  
  /**
   * Attributes used for SAX events
   */
  private AttributesImpl coAttributes;
  


  
  /**
   * Construct a SAX object serializer using the given namespace prefix.
   */
  public XMLObjectSAXSerializer(String pSNamespace)
  {
    super();

    // A null or empty namespace gives unprefixed tags. Otherwise "v" becomes "v:", so an int is
    // written as <v:int>. Only the prefixed qName is passed; the namespace URI argument is always
    // empty.
    if (pSNamespace == null || "".equals(pSNamespace)) {
      cSPrefix = "";
    }
    else {
      cSPrefix = pSNamespace + ':';      
    }
    
    // Initialize to optimized serialization
    cbNotOptimized = false;
    
    // The SAX attributes used
    coAttributes   = new AttributesImpl();
  }
  
  
  /**
   * Specify if the XML output can be optimized for smaller files
   */
  public void setOptimized(boolean pbOptimize)
  {
  	// Stored inverted, so the field's default of false means optimized output.
  	cbNotOptimized = !pbOptimize;
  }
  
  
  /**
   * Give if the XML output is optimized for smaller files
   */
  public boolean isOptimized()
  {
  	return(!cbNotOptimized);
  }
  
  

  /**
   * Set the content handler receiving the serialized stream
   */
  public void setOutput(ContentHandler poHandler)
  {
    // Must be set before any serialize call, because every method writes to it without a null
    // check.
    coOutput = poHandler;
  }
  
  
  /**
   * Get the content handler receiving the serialized stream
   */
  public ContentHandler getOutput()
  {
    return(coOutput);
  }
  
  
  /**
   * Serialize XML header (instruction) in ISO-8859-1 Charset by default.
   *
   * @exception IOException when an input/ouput error occurs during the stream writing
   * @see #serializeXMLHeader(String)
   */  
  public void serializeXMLHeader() throws IOException, SAXException
  {
    serializeXMLHeader("ISO-8859-1");
  }
  
  
  /**
   * Serialize XML header (instruction)
   * at the beginning of the current document.
   * For example: <code>&lt;?xml version="1.0" encoding="ISO-8859-1"?&gt;</code>
   *
   * @param pSCharset The charset of the data that are written.
   * @exception IOException when an input/ouput error occurs during the stream writing
   */  
  public void serializeXMLHeader(String pSCharset) throws IOException, SAXException
  { 
    // Only startDocument is sent here. No method of this class sends endDocument, so the caller
    // closes the document.
    coOutput.startDocument();
  }

  
  
  /**
   * Serialize a boolean. The boolean will be included in an XML container element.
   * @param pbValue the boolean to serialize
   * @exception IOException when an input/ouput error occurs during the stream writing
   * @see #serialize(Object)
   */
  public void serialize(boolean pbValue) throws IOException, SAXException
  {
    // coAttributes is shared by every method and must be empty between calls. Every addAttribute
    // is followed by startElement and then clear, because the wrapper and null elements pass the
    // buffer unchanged and expect no attributes. The shared buffer also means one instance must
    // not be used by several threads at once.
    coAttributes.addAttribute("", "val",     "val", "CDATA", (pbValue ? "true" : "false"));
    String lSTagName = cSPrefix + "bool";
    coOutput.startElement("", lSTagName, lSTagName, coAttributes);
    coOutput.endElement("", lSTagName, lSTagName);
    coAttributes.clear();
  }
  
  
  /**
   * Serialize a byte. The byte will be included in an XML container element.
   * @param pyValue the byte to serialize
   * @exception IOException when an input/ouput error occurs during the stream writing
   * @see #serialize(Object)
   */
  public void serialize(byte pyValue) throws IOException, SAXException
  {
    coAttributes.addAttribute("", "val", "val", "CDATA", String.valueOf(pyValue));
    String lSTagName = cSPrefix + "byte";
    coOutput.startElement("", lSTagName, lSTagName, coAttributes);
    coOutput.endElement("", lSTagName, lSTagName);
    coAttributes.clear();
  }

  
  /**
   * Serialize a short. The short will be included in an XML container element.
   * @param psValue the short to serialize
   * @exception IOException when an input/ouput error occurs during the stream writing
   * @see #serialize(Object)
   */
  public void serialize(short psValue) throws IOException, SAXException
  {
    coAttributes.addAttribute("", "val", "val", "CDATA", String.valueOf(psValue));
    String lSTagName = cSPrefix + "short";
    coOutput.startElement("", lSTagName, lSTagName, coAttributes);
    coOutput.endElement("", lSTagName, lSTagName);
    coAttributes.clear();
  }

  
  /**
   * Serialize an int. The int will be included in an XML container element.
   * @param piValue the int to serialize
   * @exception IOException when an input/ouput error occurs during the stream writing
   * @see #serialize(Object)
   */
  public void serialize(int piValue) throws IOException, SAXException
  {
    coAttributes.addAttribute("", "val", "val", "CDATA", String.valueOf(piValue));
    String lSTagName = cSPrefix + "int";
    coOutput.startElement("", lSTagName, lSTagName, coAttributes);
    coOutput.endElement("", lSTagName, lSTagName);
    coAttributes.clear();
  }

  
  /**
   * Serialize a long. The long will be included in an XML container element.
   * @param plValue the long to serialize
   * @exception IOException when an input/ouput error occurs during the stream writing
   * @see #serialize(Object)
   */
  public void serialize(long plValue) throws IOException, SAXException
  {
    coAttributes.addAttribute("", "val", "val", "CDATA", String.valueOf(plValue));
    String lSTagName = cSPrefix + "long";
    coOutput.startElement("", lSTagName, lSTagName, coAttributes);
    coOutput.endElement("", lSTagName, lSTagName);
    coAttributes.clear();
  }

  
  /**
   * Serialize a float. The float will be included in an XML container element.
   * @param pfValue the float to serialize
   * @exception IOException when an input/ouput error occurs during the stream writing
   * @see #serialize(Object)
   */
  public void serialize(float pfValue) throws IOException, SAXException
  {
    // Uses String.valueOf, e.g. 1.5f gives "1.5" and NaN gives "NaN".
    coAttributes.addAttribute("", "val", "val", "CDATA", String.valueOf(pfValue));
    String lSTagName = cSPrefix + "float";
    coOutput.startElement("", lSTagName, lSTagName, coAttributes);
    coOutput.endElement("", lSTagName, lSTagName);
    coAttributes.clear();
  }

  
  /**
   * Serialize a double. The double will be included in an XML container element.
   * @param pdValue the double to serialize
   * @exception IOException when an input/ouput error occurs during the stream writing
   * @see #serialize(Object)
   */
  public void serialize(double pdValue) throws IOException, SAXException
  {
    coAttributes.addAttribute("", "val", "val", "CDATA", String.valueOf(pdValue));
    String lSTagName = cSPrefix + "double";
    coOutput.startElement("", lSTagName, lSTagName, coAttributes);
    coOutput.endElement("", lSTagName, lSTagName);
    coAttributes.clear();
  }

  
  /**
   * Serialize a char. The char will be included in an XML container element.
   * @param pcValue the char to serialize
   * @exception IOException when an input/ouput error occurs during the stream writing
   * @see #serialize(Object)
   */
  public void serialize(char pcValue) throws IOException, SAXException
  {
    // A char becomes a one-character attribute value, e.g. 'A' gives val="A".
    coAttributes.addAttribute("", "val", "val", "CDATA", String.valueOf(pcValue));
    String lSTagName = cSPrefix + "char";
    coOutput.startElement("", lSTagName, lSTagName, coAttributes);
    coOutput.endElement("", lSTagName, lSTagName);
    coAttributes.clear();
  }

  
  /**
   * Serialize a base datatype object such as
   * {@link com.brasanix.vcore.xml.XMLSerializable XMLSerializable},
   * <code>boolean</code>, <code>java.util.Date</code>,
   * <code>String</code>,<code>Number</code>,
   * <code>Collection</code> or <code>Map</code> objects.
   *
   * @param poObject The object to serialize
   * @exception IOException when an input/ouput error occurs during the stream writing
   * @see #serialize(boolean)
   * @see com.brasanix.vcore.xml.XMLSerializable
   * @see java.lang.Number
   * @see java.lang.String
   * @see java.util.Collection
   * @see java.util.Map
   * @see java.util.Date
   * @throws IOException
   */
  public void serialize(Object poObject) throws IOException, SAXException
  {
    // Select the correct serialization method according to the object class
    if (poObject == null) {

    	// Serialized stream state
      coOutput.startElement("", cSPrefix + "null", cSPrefix + "null", coAttributes);
      coOutput.endElement("", cSPrefix + "null", cSPrefix + "null");
    }
    else if (poObject instanceof SAXXMLSerializable) {
      // Checks run in order and the first match wins. An object implementing SAXXMLSerializable is
      // never treated as RawXMLSerializable or XMLSerializable, and a Collection or Map that is
      // also XMLSerializable goes through the field walk.
      serialize((SAXXMLSerializable) poObject);
    }
    else if (poObject instanceof RawXMLSerializable) {
      serialize((RawXMLSerializable) poObject);
    }
    else if (poObject instanceof XMLSerializable) {
      serialize((XMLSerializable) poObject);
    }
    else if (poObject instanceof Collection) {
      serialize((Collection<?>) poObject);
    }    										
    else if (poObject instanceof Map) {           
      serialize((Map<?,?>) poObject);
    }
    else if (poObject.getClass().isArray()) {

    	// If the object is an array, serialize its content by calling
    	// every time the apropriate method.
      Class<?> loType = poObject.getClass().getComponentType();
      // The array element carries the component type name and length. For example, new int[]{1,2}
      // gives <array cls="int" len="2"> with two <int> children. For Object[] the cls is
      // java.lang.Object and each item goes through serialize(Object), so null items become
      // <null/>.
      int liLength = Array.getLength(poObject);
      coAttributes.addAttribute("", "cls", "cls", "CDATA", loType.getName());
      coAttributes.addAttribute("", "len", "len", "CDATA", String.valueOf(liLength));
      coOutput.startElement("", cSPrefix + "array", cSPrefix + "array", coAttributes);
      // Cleared before the items are written, because each nested serialize call adds its own
      // attributes to the same buffer.
      coAttributes.clear();
      
      if (loType.equals(boolean.class)) {
        for (int i=0; i<liLength; i++) {
          serialize(Array.getBoolean(poObject, i));
        }
      }
      else if (loType.equals(byte.class)) {
        for (int i=0; i<liLength; i++) {
          serialize(Array.getByte(poObject, i));
        }
      }
      else if (loType.equals(short.class)) {
        for (int i=0; i<liLength; i++) {
          serialize(Array.getShort(poObject, i));
        }
      }
      else if (loType.equals(int.class)) {
        for (int i=0; i<liLength; i++) {
          serialize(Array.getInt(poObject, i));
        }
      }
      else if (loType.equals(long.class)) {
        for (int i=0; i<liLength; i++) {
          serialize(Array.getLong(poObject, i));
        }
      }
      else if (loType.equals(float.class)) {
        for (int i=0; i<liLength; i++) {
          serialize(Array.getFloat(poObject, i));
        }
      }
      else if (loType.equals(double.class)) {
        for (int i=0; i<liLength; i++) {
          serialize(Array.getDouble(poObject, i));
        }
      }
      else if (loType.equals(char.class)) {
        for (int i=0; i<liLength; i++) {
          serialize(Array.getChar(poObject, i));
        }
      }
      else {
        for (int i=0; i<liLength; i++) {
          serialize(Array.get(poObject, i));
        }
      }
      coOutput.endElement("", cSPrefix + "array", cSPrefix + "array");           
    }
    else if (poObject instanceof Date) {
      serialize((Date) poObject);
    }
    else if (poObject instanceof Throwable) {
      // Tested after Date and before Number, so throwables that are not XMLSerializable get the
      // <throw> form.
      serialize((Throwable) poObject);
    }
    else if (poObject instanceof Number) {

      // Serialize the number as an element
      coAttributes.addAttribute("", "cls",     "cls", "CDATA", poObject.getClass().getName());
      // The class name and toString value are both kept. For example, Integer 5 gives <num
      // cls="java.lang.Integer" val="5"/>.
      coAttributes.addAttribute("", "val",     "val", "CDATA", poObject.toString());
      coOutput.startElement("", cSPrefix + "num", cSPrefix + "num", coAttributes);
      coAttributes.clear();
      coOutput.endElement("", cSPrefix + "num", cSPrefix + "num");
    }
    else {

    	// Serialization state
      coOutput.startElement("", cSPrefix + "str", cSPrefix + "str", coAttributes);
      // Any other type, String included, is written as text from toString(). Its class is not
      // recorded.
      char[] lacChars = poObject.toString().toCharArray();
      coOutput.characters(lacChars, 0, lacChars.length);
      coOutput.endElement("", cSPrefix + "str", cSPrefix + "str");
    }
  }  

  
  /**
   * Serialize a Date object
   * @param poDate the Date to serialize
   * @exception IOException when an input/ouput error occurs during the stream writing
   * @see #serialize(Object)
   * @throws IOException
   */
  public void serialize(Date poDate) throws IOException, SAXException
  {
    if (poDate == null) {
      coOutput.startElement("", cSPrefix + "null", cSPrefix + "null", coAttributes);
      coOutput.endElement("", cSPrefix + "null", cSPrefix + "null");
    }
    else {

      // Serialize the time as a number
      coAttributes.addAttribute("", "val", "val", "CDATA", String.valueOf(poDate.getTime()));
      // val is milliseconds since the epoch, so the epoch itself gives val="0". No time zone is
      // written.
      coOutput.startElement("", cSPrefix + "date", cSPrefix + "date", coAttributes);
      coAttributes.clear();
      coOutput.endElement("", cSPrefix + "date", cSPrefix + "date");
    }
  }

  
  /**
   * Serialize a Collection
   * @param poCollection the collection to serialize
   * @exception IOException when an input/ouput error occurs during the stream writing
   * @see #serialize(Object)
   * @throws IOException
   */
  public void serialize(Collection<?> poCollection) throws IOException, SAXException
  {
    if (poCollection == null) {

      // Serialization state of null reference
      coOutput.startElement("", cSPrefix + "null", cSPrefix + "null", coAttributes);
      coOutput.endElement("", cSPrefix + "null", cSPrefix + "null");
    }
    else {

      // Write the collection class for information
      coAttributes.addAttribute("", "cls", "cls", "CDATA", poCollection.getClass().getName());
      coOutput.startElement("", cSPrefix + "coll", cSPrefix + "coll", coAttributes);
      coAttributes.clear();

      // Serialize all the collection entries
      if (poCollection instanceof RandomAccess) {
      	// Index access is used for RandomAccess collections; the cast requires that such a
      	// collection is also a List.
      	final List<?> loList = (List<?>) poCollection;
      	final int liNbElts   = loList.size();
        for (int i=0; i<liNbElts; i++) {
        	serialize(loList.get(i));
        }
      }
      else {
        // Other collections are written in iterator order, e.g. a HashSet in its hash order.
        Iterator<?> loIt = poCollection.iterator();
        Object loObjet;
        while (loIt.hasNext()) {
          loObjet = loIt.next();
          serialize(loObjet);
        }
      }

      // Serialization state
      coOutput.endElement("", cSPrefix + "coll", cSPrefix + "coll");
    }
  }

  
  /**
   * Serializes a map (pair key/value used in hashtables for instance)
   * @param poMap the map to serialize
   * @exception IOException when an input/ouput error occurs during the stream writing
   * @see #serialize(Object)
   * @throws IOException
   */
  public void serialize(Map<?,?> poMap) throws IOException, SAXException
  {
    if (poMap != null) {
    	
    	// Serialization state
      coAttributes.addAttribute("", "cls", "cls", "CDATA", poMap.getClass().getName());
      coOutput.startElement("", cSPrefix + "map", cSPrefix + "map", coAttributes);
      coAttributes.clear();
      // Entries follow entrySet iteration order. Each becomes
      // <pair><key>…</key><val>…</val></pair>, with key and value written through
      // serialize(Object), so null keys or values become <null/>. The wrappers carry no attributes
      // because the buffer is empty here.
      Iterator<?> loIt = poMap.entrySet().iterator();
      while (loIt.hasNext()) {
        Map.Entry<?,?> loEntry = (Map.Entry<?,?>) loIt.next();
        coOutput.startElement("", cSPrefix + "pair", cSPrefix + "pair", coAttributes);
        coOutput.startElement("", cSPrefix + "key",  cSPrefix + "key", coAttributes);
        serialize(loEntry.getKey());
        coOutput.endElement("", cSPrefix + "key",  cSPrefix + "key");
        coOutput.startElement("", cSPrefix + "val",  cSPrefix + "val", coAttributes);
        serialize(loEntry.getValue());
        coOutput.endElement("", cSPrefix + "val",  cSPrefix + "val");
        coOutput.endElement("", cSPrefix + "pair", cSPrefix + "pair");
      }
      coOutput.endElement("", cSPrefix + "map", cSPrefix + "map");
    }
    
    // Serialization state of null reference
    else {
      coOutput.startElement("", cSPrefix + "null", cSPrefix + "null", coAttributes);
      coOutput.endElement("", cSPrefix + "null", cSPrefix + "null");
    }
  }

  
  /**
   * Serialize a throwable object as a tree of <code>&lt;throw&gt;</code>
   * elements including the complete call stack embedded in the optional
   * <code>&lt;stack&gt;</code> element.
   * This method can be used for the non {@link com.brasanix.vcore.xml.XMLSerializable XMLSerializable}
   * derived exceptions in order to translate its underlying call stack in XML format.
   * 
   * @param poThrowable The throwable derived object to serialize
   * @throws IOException If an error occurs during the serialization
   */
	public void serialize(Throwable poThrowable) throws IOException, SAXException
	{
		// A RawXMLSerializable throwable uses its own XML and gets no stack element.
		if (poThrowable instanceof RawXMLSerializable) {
			serialize((RawXMLSerializable) poThrowable);
		}
		else {

			// Write the throwable class name for information
			coAttributes.addAttribute("", "class", "class", "CDATA", poThrowable.getClass().getName());
			if (poThrowable.getMessage() != null) {
				coAttributes.addAttribute("", "msg", "msg", "CDATA", poThrowable.getMessage());
			}
			coOutput.startElement("", cSPrefix + "throw", cSPrefix + "throw", coAttributes);
			coAttributes.clear();

			// Serialize the possible chained throwable object, i.e. first cause of
			// that throwable
			if (poThrowable.getCause() != null) {
				// The cause is nested inside the outer <throw> before the stack. For example, A
				// caused by B gives <throw class=A><throw
				// class=B>…</throw><stack>…</stack></throw>.
				serialize(poThrowable.getCause());
			}

			// Serialize all the call stack elements as "<throw-frame>" entries, starting
			// from the start element, so that the first one "<throw-frame>" is the point
			// where the exception was thrown, and the last one get you the method that
			// called the one through which the exception was finally catched
			StackTraceElement[] laoCallStack = poThrowable.getStackTrace();
			// <stack> is left out entirely when the trace is empty, e.g. for a throwable created
			// without a stack trace.
			if (laoCallStack.length > 0) {

				// Global call stack element
				coOutput.startElement("", cSPrefix + "stack", cSPrefix + "stack", coAttributes);
				for (int i = 0; i < laoCallStack.length; i++) {
					final StackTraceElement loTrace = laoCallStack[i];

					// Serialize the frame
					coAttributes.addAttribute("", "native", "native", "CDATA",
						loTrace.isNativeMethod() ? "true" : "false");
					if (loTrace.getFileName() != null) {
						coAttributes.addAttribute("", "file", "file", "CDATA", loTrace.getFileName());
					}
					// A negative line number means none is available (-2 marks a native frame), so
					// no line attribute is written.
					if (loTrace.getLineNumber() >= 0) {
						coAttributes.addAttribute("", "line", "line", "CDATA", String.valueOf(loTrace
						.getLineNumber()));
					}
					if (loTrace.getClassName() != null) {
						coAttributes.addAttribute("", "class", "class", "CDATA", loTrace.getClassName());
					}
					if (loTrace.getMethodName() != null) {
						coAttributes.addAttribute("", "method", "method", "CDATA", loTrace
						.getMethodName());
					}
					coOutput
					.startElement("", cSPrefix + "throw-frame", cSPrefix + "throw-frame", coAttributes);
					// Cleared for each frame so the attributes of one frame never carry over into
					// the next.
					coAttributes.clear();
					coOutput.endElement("", cSPrefix + "throw-frame", cSPrefix + "throw-frame");
				}
				// Serialization state
				coOutput.endElement("", cSPrefix + "stack", cSPrefix + "stack");
			}

			// Serialization state
			coOutput.endElement("", cSPrefix + "throw", cSPrefix + "throw");
		}
	}

  
  /**
   * Serialize an element in a tree of <code>&lt;obj&gt;</code>
   * elements, by writing all its fields through reflexion.
   * The transient fields are ignored as well as the static final ones.
   * If a field cannot be accessed during reflexion, the remaining fields of
   * its class are skipped.
   * 
   * @param poStruct The XMLSerializable derived object to serialize
   * @throws IOException If an error occurs during the serialization
   */
  private void serialize(XMLSerializable poStruct) throws IOException, SAXException
  {
    if (poStruct == null) {
      coOutput.startElement("", cSPrefix + "null", cSPrefix + "null", coAttributes);
      coOutput.endElement("", cSPrefix + "null", cSPrefix + "null");
    }
    else {

      // Object serializer itself
      Class<?> loObjClass = poStruct.getClass();
      coAttributes.addAttribute("", "cls", "cls", "CDATA", loObjClass.getName());
      coOutput.startElement("", cSPrefix + "obj", cSPrefix + "obj", coAttributes);
      // Cleared before the field walk for the same reason as in arrays: nested calls reuse the
      // buffer.
      coAttributes.clear();
      serialize(loObjClass, poStruct);
      coOutput.endElement("", cSPrefix + "obj", cSPrefix + "obj");
    }
  }

  
  /**
   * Serialize an element implementing the {@link RawXMLSerializable} interface in a
   * <code>&lt;raw&gt;</code> element, by parsing the XML content written by the element
   * and pushing it to the content handler.
   * 
   * @param poStruct The RawXMLSerializable derived object to serialize
   * @throws IOException If an error occurs during the serialization
   */
	private void serialize(RawXMLSerializable poStruct) throws IOException, SAXException
	{
		if (poStruct == null) {
			coOutput.startElement("", cSPrefix + "null", cSPrefix + "null", coAttributes);
			coOutput.endElement("", cSPrefix + "null", cSPrefix + "null");
		}
		else {

			// Raw element holding the written XML content
			coAttributes.addAttribute("", "cls", "cls", "CDATA", poStruct.getClass().getName());
			coOutput.startElement("", cSPrefix + "raw", cSPrefix + "raw", coAttributes);
			coAttributes.clear();
			StringWriter loWriter = new StringWriter();
			// The object writes its XML as text, which is then re-parsed and pushed to the handler
			// as events inside <raw>. That text must therefore be well-formed.
			poStruct.toXML(loWriter);
			// Use a SAX tokenizer to parse the content
			final SAXTokenizer loParser = new SAXTokenizer(coOutput);
			loParser.parse(loWriter.toString());
			coOutput.endElement("", cSPrefix + "raw", cSPrefix + "raw");
		}
		
	}

  
  /**
   * Serialize an element implementing the {@link SAXXMLSerializable} interface by simply
   * calling the element method {@link SAXXMLSerializable#toXML(ContentHandler)}.
   * 
   * @param poStruct The SAXXMLSerializable derived object to serialize
   * @throws IOException If an error occurs during the serialization
   */
	private void serialize(SAXXMLSerializable poStruct) throws IOException, SAXException
	{
		// No wrapper element is written for a non-null object. It emits its own events directly to
		// the handler and must keep its start and end elements balanced.
		if (poStruct == null) {
			coOutput.startElement("", cSPrefix + "null", cSPrefix + "null", coAttributes);
			coOutput.endElement("", cSPrefix + "null", cSPrefix + "null");
		}
		else {

			// Automatic serialization
			poStruct.toXML(coOutput);
		}
		
	}

	
	/**
   * Write all the fields of an XMLSerializable element, if accessible.
   * 
   * @param poClass The class to serialize on behalf of its object instance
   * @param poStruct The XMLSerializable derived object to serialize
   * @throws IOException If an error occurs during the serialization
   */
	private void serialize(Class<?> poClass, XMLSerializable poStruct)
		throws IOException, SAXException
	{
		// The "fld" element is serialized before the associated object
		// is serialized. If the object is null, this very long first part
		// is skipped !
		try {

			// Get the list of declared fields
			Field[] laoFields = poClass.getDeclaredFields();

			// Enable access whatever are the field modifiers
			AccessibleObject.setAccessible(laoFields, true);

			// Serialize the fields. A non primitive field is serialized only
			// if its value is not null. A primitive field is serialized only
			// if the output is not optimized or if its value differs from the
			// default value.
			Class<?> loType;
			Object loValue;
			boolean lbValue;
			// Fields are visited from the last declared to the first, so output order is the
			// reverse of getDeclaredFields, whose order reflection does not guarantee. A reader
			// must match fields by the name attribute, not by position.
			for (int i = laoFields.length; i-- > 0;) {

				// Skip transient and static final fields
				final int liModifier = laoFields[i].getModifiers();
				// Transient fields and fields that are both static and final are skipped. Static
				// non-final fields are written like instance fields.
				if (!(Modifier.isTransient(liModifier) || (Modifier.isFinal(liModifier) && Modifier
				.isStatic(liModifier)))) {
					loType = laoFields[i].getType();
					if (loType.isPrimitive()) {

						// Deal with a boolean to serialize
						if ("boolean".equals(loType.getName())) {
							lbValue = laoFields[i].getBoolean(poStruct);
							// In optimized mode a boolean field is written only when true, since
							// false is its default. With optimization off every boolean field is
							// written.
							if (cbNotOptimized == true || lbValue == true) {
								coAttributes.addAttribute("", "name", "name", "CDATA", laoFields[i]
		                                                        .getName());
								coOutput.startElement("", cSPrefix + "fld", cSPrefix + "fld", coAttributes);
								coAttributes.clear();
								coAttributes.addAttribute("", "val", "val", "CDATA", lbValue ? "true"
									: "false");
								coOutput.startElement("", cSPrefix + "bool", cSPrefix + "bool", coAttributes);
								coAttributes.clear();
								coOutput.endElement("", cSPrefix + "bool", cSPrefix + "bool");
								coOutput.endElement("", cSPrefix + "fld", cSPrefix + "fld");
							}
						}

						// Deal with a primitive type to serialize
						else {
							loValue = laoFields[i].get(poStruct);

							// Add the field info if it is not equal to the default value
							if (cbNotOptimized || XMLObjectStringSerializer.coDefaults.contains(loValue) == false) {
								coAttributes.addAttribute("", "name", "name", "CDATA", laoFields[i].getName());
								coOutput.startElement("", cSPrefix + "fld", cSPrefix + "fld", coAttributes);
								coAttributes.clear();
								coAttributes.addAttribute("", "val", "val", "CDATA", loValue.toString());
								// The element name is the primitive type name. For example, an int
								// field x holding 42 gives <fld name="x"><int val="42"/></fld>,
								// the same tag that serialize(int) produces.
								coOutput.startElement("", cSPrefix + loType.getName(), cSPrefix
		                        				+ loType.getName(), coAttributes);
								coAttributes.clear();
								coOutput.endElement("", cSPrefix + loType.getName(), cSPrefix
		                        + loType.getName());
								coOutput.endElement("", cSPrefix + "fld", cSPrefix + "fld");
							}
						}
					}

					// Add the field info (name and class) if the value is not null
					else {
						loValue = laoFields[i].get(poStruct);
						// Null object fields are omitted entirely rather than written as a null
						// element, so a reader sees an absent field, not an explicit null.
						if (loValue != null) {
							coAttributes.addAttribute("", "name", "name", "CDATA", laoFields[i].getName());
							coOutput.startElement("", cSPrefix + "fld", cSPrefix + "fld", coAttributes);
							coAttributes.clear();
							serialize(laoFields[i].get(poStruct));
							coOutput.endElement("", cSPrefix + "fld", cSPrefix + "fld");
						}
					}
				}
			}
		}

		// Stop serializing the fields of this class if one cannot be accessed
		catch (IllegalAccessException e) {}

		// Serialize eventually the super class of the element
		Class<?> loClass = poClass.getSuperclass();
		// The walk goes up one class at a time and stops at the first ancestor that is not
		// XMLSerializable, so fields declared there or higher are never written. An
		// IllegalAccessException only ends the current class; its superclasses are still visited.
		if (loClass != null && XMLSerializable.class.isAssignableFrom(loClass)) {
			serialize(loClass, poStruct);
		}
	}


  /**
   * Serialize XML data into a raw mode (header removed). Be sure to provide well formated data !
   *
   * @param pSXML The XML stream representing the data
   * @exception IOException If an I/O error occurs during the serialization
   * @see #serializeRaw(StringBuffer)
   */
  public void serializeRaw (String pSXML) throws IOException, SAXException
  {
    // Use a SAX tokenizer to push the parsed XML
    final SAXTokenizer loParser = new SAXTokenizer(coOutput);
    // Events go straight to the current handler with no wrapper element.
    loParser.parse(pSXML);
  }
 
  
  /**
   * Serialize XML data from a string buffer, into a raw mode (header removed).
   * Be sure to provide well formated data !
   *
   * @param pSXML The string buffer - containing XML data to serialize
   * @exception IOException If an I/O error occurs during the serialization
   * @see #serializeRaw(String)
   */
  public void serializeRaw(StringBuffer pSXML) throws IOException, SAXException
  {
    // Use a SAX tokenizer to push the parsed XML
    final SAXTokenizer loParser = new SAXTokenizer(coOutput);
    loParser.parse(pSXML.toString());
  }

  
  /**
   * Serialize the potential binary characters
   * in a binary stream data block for instance.
   *
   * @param payBytes The bytes to serialize
   * @exception IOException If an input/output error occurs during the serialization
   */
  public void serializeBinary (byte[] payBytes) throws Exception
  {
    // Base64 encoding to store the binary data
    coAttributes.addAttribute("", "encoding", "encoding", "CDATA", "Base64");
    coOutput.startElement("", cSPrefix + "binary", cSPrefix + "binary", coAttributes);
    coAttributes.clear();
    // The bytes are written as Base64 text inside <binary encoding="Base64">; for example, three
    // bytes become four characters.
    final char[] lacData = (new String (Base64.encodeBytes (payBytes))).toCharArray ();
    coOutput.characters(lacData, 0, lacData.length);
    coOutput.endElement("", cSPrefix + "binary", cSPrefix + "binary");
  }
  
  
}
