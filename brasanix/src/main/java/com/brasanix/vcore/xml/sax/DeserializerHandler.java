package com.brasanix.vcore.xml.sax;

import com.brasanix.vcore.util.Base64;
import com.brasanix.vcore.util.FastStack;
import com.brasanix.vcore.util.StackTraceFactory;
import com.brasanix.vcore.xml.RawXMLSerializable;
import com.brasanix.vcore.xml.XMLSerializable;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * This SAX Handler workds exactly in the same way that a Deserializer would do.
 */

public abstract class DeserializerHandler extends ChainedHandler
{
    /** Signature of a void constructor
     */
    private static final Class<?>[] caoEmptyMethodSignature = new Class[0];
    /** Signature of a one String argument method
     */
    private static final Class<?>[] caoOneStringMethodSignature = new Class[] { String.class };
    /** Signature of a void arguments method
     */
    private static final Object[] caoEmptyArgsSignature = new Object[0];

    /** Last read Stack Trace. This variable is used only when we have
     * a Throwable object on the wire. We keep a track of the last
     * stack frame received from the decoder
     */
    protected List<StackTraceElement> coLastStackTrace;

    /** The last successfully parsed object
     */
    protected Object coReplyObject;

    protected Object coLastReadObject;

    /** The last element attributes.
     */
    protected final FastStack<Attributes> coAttributes = new FastStack<>();

    /** Reference to the current Container. A Container is either
     * a Map, a List, a Pair (holding key an value of a map), an Object
     * or one of their derivatives such as HashMap.
     */
    protected final FastStack<Context> coContainers = new FastStack<>();

    /** A Container (for optimization purposes)
     */
    private Context coContainersPeek;

    /** This buffer stores the string currently being parsed.
     */
    private final StringBuffer cSBuffer = new StringBuffer();

    /** Specifies if the current token comes from a String
     * in order to be able to close this string correctly.
     */
    private boolean cbInString;

    private static class Pair
    {
        public Object coKey;
        public Object coValue;

        Pair()
        {
            /// Does nothing
        }
    } /// Ends Pair

    /** Base Container Object. We use a class in order to
     * systematically add new methods, lazy features
     */
    private static class Context
    {
        /** This type represents a List, a Set or the derivatives.
         */
        public static final int TYPE_COLLECTION = 1;

        /** This type represents a Map or the derivatives such as a HashMap.
         */
        public static final int TYPE_MAP = 2;

        /** This type represents the special Pair object that needs to be
         * treated separately from the Map containing it.
         */
        public static final int TYPE_PAIR = 3;

        /** This type represents an Object.
         */
        public static final int TYPE_OBJECT = 4;

        /** This type represents a handler
         */
        public static final int TYPE_HANDLER = 5;

        /** This type represents an array.
         */
        public static final int TYPE_ARRAY = 6;

        /** Container. It may be one of the above types.
         */
        public final Object coContainer;

        /** Container type (one of the above class constants).
         */
        public final int ciContainerType;

        /** Current index for an array.
         */
        public int ciPointer;

        /** Creates a new Container.
         * @param poContainer Container
         * @param piContainerType Container Type
         */
        public Context(Object poContainer, int piContainerType)
        {
            coContainer = poContainer;
            ciContainerType = piContainerType;
        }
    } /// Ends Context

    protected final String cSPrefix;

    public DeserializerHandler()
    {
        this("vnet");
    }

    /**Creates a new DeserializerHandler.
     * @param pSPrefix namespace prefix
     */
    public DeserializerHandler(String pSPrefix)
    {
    	if((pSPrefix == null) || "".equals(pSPrefix)) {
    		cSPrefix = "";
    	} else {
    		 cSPrefix = pSPrefix + ':';
    	}
    } /// Ends the constructor

   /**
     * Gets the parsed object.
     * 
     * @return object.
     */
    public Object getReplyObject()
    {
        return coReplyObject;
    } /// Ends getReplyObject

    /**
     * Initializes the variables to be ready for a new Deserialization.
     * 
     * @exception SAXException sax exception.
     */
    @Override
    public void startDocument() throws SAXException
    {
        coContainers.clear();
        coAttributes.clear();
        coContainersPeek = null;
        coReplyObject = null;
        cbInString = false;
        super.startDocument();
    } /// Ends startDocument

    /**
     * Stores a primitive value in the current array, or reads it as an object.
     * @param poClass primitive type of the value
     * @param poValue wrapper of the primitive
     */
    private void readPrimitive(Class<?> poClass, Object poValue)
    {
    	if((coContainersPeek != null) && (coContainersPeek.ciContainerType == Context.TYPE_ARRAY)
    			&& coContainersPeek.coContainer.getClass().getComponentType().isPrimitive())
    	{
    	    if(poClass == int.class) {
    	    	((int[])coContainersPeek.coContainer)[coContainersPeek.ciPointer++] = ((Integer)poValue).intValue();
    	    }
    	    else if(poClass == short.class) {
    	    	((short[])coContainersPeek.coContainer)[coContainersPeek.ciPointer++] = ((Short)poValue).shortValue();
    	    }
    	    else if(poClass == long.class) {
    		    ((long[])coContainersPeek.coContainer)[coContainersPeek.ciPointer++] = ((Long)poValue).longValue();
    	    }
    	    else if(poClass == byte.class) {
    	    	((byte[])coContainersPeek.coContainer)[coContainersPeek.ciPointer++] = ((Byte)poValue).byteValue();
    	    }
    	    else if(poClass == boolean.class) {
    		    ((boolean[])coContainersPeek.coContainer)[coContainersPeek.ciPointer++] = ((Boolean)poValue).booleanValue();
    	    }
    	    else if(poClass == float.class) {
    		    ((float[])coContainersPeek.coContainer)[coContainersPeek.ciPointer++] = ((Float)poValue).floatValue();
    	    }
    	    else if(poClass == double.class) {
    	    	((double[])coContainersPeek.coContainer)[coContainersPeek.ciPointer++] = ((Double)poValue).doubleValue();
    	    }
    	    else if(poClass == char.class) {
    	    	((char[])coContainersPeek.coContainer)[coContainersPeek.ciPointer++] = ((Character)poValue).charValue();
    	    }
    	    else {
    	    	readObject(poValue);
    	    }
    	}
    	else {
    		readObject(poValue);
    	}
    }

    /**
     * Interpret an Object on the wire.
     * 
     * @param poReadObject read object.
     */
    private void readObject(Object poReadObject)
    {
        if(coContainers.isEmpty()){
        	coReplyObject = poReadObject;
        } else {
        	if(coContainersPeek.ciContainerType == Context.TYPE_COLLECTION) { //generic Collection
        		@SuppressWarnings("unchecked")
    			Collection<Object> loContainer = (Collection<Object>)coContainersPeek.coContainer;
        	    loContainer.add(poReadObject);
        	}
        	else if(coContainersPeek.ciContainerType == Context.TYPE_ARRAY) { // An Array of objects
        		((Object[])coContainersPeek.coContainer)[coContainersPeek.ciPointer++] = poReadObject;
        	}
            else {
            	coLastReadObject = poReadObject;
            }
        }
    } /// Ends readObject

    /**
     * Begins an element.
     * 
     * @param pSUri namespace URI
     * @param pSLocalName local name
     * @param pSName element name
     * @param poAttributes element attributes
     * @exception SAXException sax error.
     */
    @Override
    @SuppressWarnings("unchecked")
	public void startElement(String pSUri, String pSLocalName, String pSName, Attributes poAttributes) throws SAXException
    {
        if((coContainersPeek != null) && (coContainersPeek.ciContainerType == Context.TYPE_HANDLER))
        {
            ((ContentHandler)coContainersPeek.coContainer).startElement("", "", pSName, poAttributes);
            return;
        }
        if(pSName.startsWith(cSPrefix)){
        	final String lSNodeName = pSName.substring(cSPrefix.length());
	        if("str".equals(lSNodeName) || "binary".equals(lSNodeName)){ // a String or binary sequence
	            cSBuffer.setLength(0);
	            cbInString = true;
	        }
	        else if("int".equals(lSNodeName)){
	            // read an int
	        	readPrimitive(Integer.TYPE, new Integer(poAttributes.getValue(0)));
	        } else if("double".equals(lSNodeName)){
	            /// Read a double
	        	readPrimitive(Double.TYPE, new Double(poAttributes.getValue(0)));
	        } else if("fld".equals(lSNodeName)){
	            /// Begins a field
	        	coAttributes.push(new AttributesImpl(poAttributes));
	        } else if("throw-frame".equals(lSNodeName)) {
	            int liLine;
	
	            /// Begins a Stack Frame
	            try {
	            	liLine = Integer.parseInt(poAttributes.getValue("line"));
	            } catch(NumberFormatException leNumber) {
	                liLine = -1;
	            }
	            coLastStackTrace.add(StackTraceFactory.
	            		newStackTraceElement(poAttributes.getValue("class"),
	            				poAttributes.getValue("file"), liLine,
	            				poAttributes.getValue("method"),
	            				"true".equals(poAttributes.getValue("native"))));
	        } else if("throw".equals(lSNodeName)) {
	            /// Begins a possible Throwable object
	            if(coLastStackTrace == null) {
	                coLastStackTrace = new ArrayList<StackTraceElement>();
	            }
	            coAttributes.push(new AttributesImpl(poAttributes));
	        } else if("bool".equals(lSNodeName)){
	            /// Read a bool
	        	readPrimitive(Boolean.TYPE, Boolean.valueOf(poAttributes.getValue(0)));
	        } else if("long".equals(lSNodeName)){
	            /// Read a long
	        	readPrimitive(Long.TYPE, new Long(poAttributes.getValue(0)));
	        } else if("map".equals(lSNodeName)){
	            /// Begins a map
	            final String lSClass = poAttributes.getValue(0);
	            Object loMap;
	
	            if(lSClass == null) {
	            	loMap = new HashMap<Object, Object>();
	            } else {
	                try {
	                    final Constructor<?> loConstructorMap = Class.forName(lSClass, false, DeserializerHandler.class.getClassLoader()).asSubclass(Map.class).getDeclaredConstructor(caoEmptyMethodSignature);
	                    loConstructorMap.setAccessible(true);
	                    loMap = loConstructorMap.newInstance((Object[])null);
	                } catch(final ClassNotFoundException leNotFound) {
	                    throw new SAXException(leNotFound);
	                } catch(final Exception lePb) {
	                    loMap = new HashMap<Object, Object>();
	                }
	            }
	
	            final Context loContext = new Context(loMap, Context.TYPE_MAP);
	            coContainers.push(loContext);
	            coContainersPeek = loContext;
	            if(coReplyObject == null) {
	                coReplyObject = loMap;
	            }
	        } else if("pair".equals(lSNodeName)) {
	            /// Begins a Pair
	            final Context loContext = new Context(new Pair(), Context.TYPE_PAIR);
	            coContainers.push(loContext);
	            coContainersPeek = loContext;
	        } else if("coll".equals(lSNodeName)){
	            /// Begins a List
	            final String lSClass = poAttributes.getValue(0);
	            Object loCollection;
	
	            if(lSClass == null) {
	            	loCollection = new ArrayList<Object>();
	            } else {
	            	final Class<?> loClass;
	                try {
	                    loClass = Class.forName(lSClass, false, DeserializerHandler.class.getClassLoader());
	                } catch(final ClassNotFoundException leNotFound) {
	                    throw new SAXException(leNotFound);
	                }
	
	                try {
	                    final Constructor<?> loConstructor = loClass.asSubclass(Collection.class).getDeclaredConstructor(caoEmptyMethodSignature);
	                    loConstructor.setAccessible(true);
	                    loCollection = loConstructor.newInstance((Object[])null);
	                } catch(final Exception lePb) {
	                    if(Set.class.isAssignableFrom(loClass)) {
	                        loCollection = new HashSet<Object>();
	                    } else {
	                        loCollection = new ArrayList<Object>();
	                    }
	                }
	            }
	
	            final Context loContext = new Context(loCollection, Context.TYPE_COLLECTION);
	            coContainers.push(loContext);
	            coContainersPeek = loContext;
	            if(coReplyObject == null) {
	                coReplyObject = loCollection;
	            }
	        } else if("null".equals(lSNodeName)){
	        	/** A null object */
	            readObject(null);
            }
	        else if("num".equals(lSNodeName)){
	
		        /// A Number
		        final String lSClass = poAttributes.getValue(0);
	
		        if(lSClass == null) {
		            throw new SAXException(new IllegalArgumentException());
		        }
	
		        try {
		            readObject(Class.forName(lSClass, false, DeserializerHandler.class.getClassLoader()).asSubclass(Number.class).getConstructor(caoOneStringMethodSignature).newInstance(poAttributes.getValue(1)));
		        } catch(final Exception lePb) {
		            throw new SAXException(lePb);
		        }
	        } else if("obj".equals(lSNodeName)){
	            /// An object
	            final String lSClass = poAttributes.getValue(0);
	
	            if(lSClass == null) {
	                throw new SAXException(new IllegalArgumentException());
	            }
	
	            try {
	                final Constructor<?> loConstructor = Class.forName(lSClass, false, DeserializerHandler.class.getClassLoader()).asSubclass(XMLSerializable.class).getDeclaredConstructor(caoEmptyMethodSignature);
	                loConstructor.setAccessible(true);
	                final Context loContext = new Context(loConstructor.newInstance(caoEmptyArgsSignature), Context.TYPE_OBJECT);
	                coContainers.push(loContext);
	                coContainersPeek = loContext;
	                if(coReplyObject == null) {
	                    coReplyObject = loContext.coContainer;
	                }
	            } catch(final Exception lePb) {
	                throw new SAXException(lePb);
	            }
	        } else if("raw".equals(lSNodeName)){
	            /// A RawXMLSerializable Object
	            final String lSClass = poAttributes.getValue(0);
	
	            if(lSClass == null) {
	                throw new SAXException(new IllegalArgumentException());
	            }
	
	            try {
	                final Constructor<?> loConstructor = Class.forName(lSClass, false, DeserializerHandler.class.getClassLoader()).asSubclass(RawXMLSerializable.class).getDeclaredConstructor(caoEmptyMethodSignature);
	                loConstructor.setAccessible(true);
	                Context loContext = new Context(loConstructor.newInstance(caoEmptyArgsSignature), Context.TYPE_OBJECT);
	                coContainers.push(loContext);
	                coContainersPeek = loContext;
	                if(coReplyObject == null) {
	                    coReplyObject = loContext.coContainer;
	                }
	
	                ContentHandler loHandler = ((RawXMLSerializable)loContext.coContainer).fromXML();
	                loHandler.startDocument();
	                loContext = new Context(loHandler, Context.TYPE_HANDLER);
	                coContainers.push(loContext);
	                coContainersPeek = loContext;
	            } catch(final Exception lePb) {
	                throw new SAXException(lePb);
	            }
	        } else if("date".equals(lSNodeName)){
	            /// Read a date
	        	readObject(new Date(Long.parseLong(poAttributes.getValue(0))));
	        } else if("float".equals(lSNodeName)){
	            /// Read a float
	        	readPrimitive(Float.TYPE, new Float(poAttributes.getValue(0)));
	        } else if("byte".equals(lSNodeName)){
	            /// Read a byte
	        	readPrimitive(Byte.TYPE, new Byte(poAttributes.getValue(0)));
	        } else if("char".equals(lSNodeName)){
	            /// Read a char
	        	readPrimitive(Character.TYPE, new Character(poAttributes.getValue(0).charAt(0)));
	        } else if("short".equals(lSNodeName)){
	            /// Read a short
	        	readPrimitive(Short.TYPE, new Short(poAttributes.getValue(0)));
	        } else if("array".equals(lSNodeName)) {
	            // read an Array
	            final String lSClass = poAttributes.getValue("cls");
	            final Class<?> loClass;
	
	            if(lSClass == null) {
	                throw new SAXException(new IllegalArgumentException());
	            }
	
	            try {
	            	if("int".equals(lSClass)) {
	                    loClass = Integer.TYPE;
	                } else if("double".equals(lSClass)) {
	                    loClass = Double.TYPE;
	                } else if("boolean".equals(lSClass)) {
	                    loClass = Boolean.TYPE;
	                } else if("long".equals(lSClass)) {
	                    loClass = Long.TYPE;
	                } else if("byte".equals(lSClass)) {
	                    loClass = Byte.TYPE;
	                } else if("float".equals(lSClass)) {
	                    loClass = Float.TYPE;
	                } else if("short".equals(lSClass)) {
	                    loClass = Short.TYPE;
	                } else if("char".equals(lSClass)) {
	                    loClass = Character.TYPE;
	                } else {
	                	loClass = Class.forName(lSClass, false, DeserializerHandler.class.getClassLoader());
	                }
	
                    Context loContext = new Context(Array.newInstance(loClass, Integer.parseInt(poAttributes.getValue("len"))), Context.TYPE_ARRAY);
	                coContainers.push(loContext);
	                coContainersPeek = loContext;
	                if(coReplyObject == null) {
	                    coReplyObject = loContext.coContainer;
	                }
	            } catch(final Exception lePb) {
	                throw new SAXException(lePb);
	            }
	        } else if("strobj".equals(lSNodeName)){
	
	            /// A String-Constructor object
	            cSBuffer.setLength(0);
	            cbInString = true;
	
	            final String lSClass = poAttributes.getValue("cls");
	
	            if(lSClass == null) {
	                throw new SAXException(new IllegalArgumentException());
	            }
	
  	            // Create a new container, push the Class name as a String
	            final Context loContext = new Context(lSClass, Context.TYPE_OBJECT);
	
	            coContainers.push(loContext);
 	        }
        }
    } /// Ends startElement

    /**
     * Appends a char array.
     * 
     * @param pacText char array.
     * @param piOffset offset.
     * @param piLength length.
     * @exception SAXException sax error.
     */
    @Override
    public void characters(char[] pacText, int piOffset, int piLength) throws SAXException
    {
        if(cbInString) {
            cSBuffer.append(pacText, piOffset, piLength);
        } else if((coContainersPeek != null) && (coContainersPeek.ciContainerType == Context.TYPE_HANDLER)) {
            ((ContentHandler)coContainersPeek.coContainer).characters(pacText, piOffset, piLength);
        }
    } /// Ends characters

    /**
     * Appends ignorable whitespace.
     * 
     * @param pacText whitespace characters.
     * @param piOffset offset.
     * @param piLength length.
     * @exception SAXException sax error.
     */
    @Override
    public void ignorableWhitespace(char[] pacText, int piOffset, int piLength) throws SAXException
    {
        if(cbInString) {
            cSBuffer.append(pacText, piOffset, piLength);
        } else if((coContainersPeek != null) && (coContainersPeek.ciContainerType == Context.TYPE_HANDLER)) {
            ((ContentHandler)coContainersPeek.coContainer).ignorableWhitespace(pacText, piOffset, piLength);
        }
    } /// Ends ignorableWhitesApace

    /**
     * Ends an element.
     * 
     * @param pSUri namespace URI.
     * @param pSLocalName local name.
     * @param pSName element name.
     * @exception SAXException sax error.
     */
    @Override
    public void endElement(String pSUri, String pSLocalName, String pSName) throws SAXException
    {
        if(pSName.startsWith(cSPrefix)) {
        	final String lSNodeName = pSName.substring(cSPrefix.length());
	        
        	if("raw".equals(lSNodeName)) {
            
	            Object loObject;
	
	            ((ContentHandler)coContainersPeek.coContainer).endDocument();
	            coContainers.pop();
	            loObject = coContainers.pop().coContainer;
	            if(!coContainers.isEmpty()) {
	                coContainersPeek = coContainers.peek();
	            } else {
	                coContainersPeek = null;
	            }
	            readObject(loObject);
	        } // endif RawXMLSerializable
	        else if((coContainersPeek != null) && (coContainersPeek.ciContainerType == Context.TYPE_HANDLER)) {
	            // End an element inside a RawXMLSerializable Object
	            ((ContentHandler)coContainersPeek.coContainer).endElement("", "", pSName);
	        }
	        // End a String
	        else if("str".equals(lSNodeName)) {
	            cbInString = false;
	            readObject(cSBuffer.toString());
	        } // endif str
	        // End a Throwable
	        else if("throw".equals(lSNodeName)) {
	            Throwable leException;
	            final StackTraceElement[] laoStackTrace = new StackTraceElement[coLastStackTrace.size()];
	
	            coLastStackTrace.toArray(laoStackTrace);
	            coLastStackTrace.clear();
	
	            final Attributes loAttribs = coAttributes.pop();
	            try {
	            	leException = Class.forName(loAttribs.getValue("class"), false, DeserializerHandler.class.getClassLoader()).asSubclass(Throwable.class).getConstructor(String.class).newInstance(loAttribs.getValue("msg"));
	                if(laoStackTrace != null) {
	                    leException.setStackTrace(laoStackTrace);
	                }
	                readObject(leException);
	            } catch(final Exception leExc) {
	                throw new SAXException(leExc);
	            } // end try
	        } else if("fld".equals(lSNodeName)) {
	            // End a field. Now we're forced to deal with
	            // 'final' fields :-)))
	            Class<?> loFieldClass = coContainersPeek.coContainer.getClass();
	            final String lSName = coAttributes.pop().getValue(0);
	            Field loField;
	
	            while(loFieldClass != null) {
	                try {
	                    // Get the field
	                    loField = loFieldClass.getDeclaredField(lSName);
	                    loField.setAccessible(true);
	                    if(Modifier.isFinal(loField.getModifiers())) {
	                        final Class<?> loClass = loField.getType();
	                        if(Collection.class.isAssignableFrom(loClass)) { // a List ?
	                            @SuppressWarnings("unchecked")
	                            final Collection<Object> loAttribute = (Collection<Object>)loField.get(coContainersPeek.coContainer);
	                            loAttribute.clear();
	                            loAttribute.addAll((Collection<Object>)coLastReadObject);
	                        } else if(Map.class.isAssignableFrom(loClass)) { // A Map ?
	                        	@SuppressWarnings("unchecked")
	                            final Map<Object, Object> loAttribute = (Map<Object, Object>)loField.get(coContainersPeek.coContainer);
	                            loAttribute.clear();
	                            loAttribute.putAll((Map<?, ?>)coLastReadObject);
	                        } else { // Any other final object
	                            final Object loAttribute = loField.get(coContainersPeek.coContainer);
	                            final Class<?>[] laoSignature = new Class<?>[] { loClass };
	                            final Object[] laoArgs = new Object[] { coLastReadObject };
	
	                            try {
	                            	final Method loMethod = loClass.getMethod("copyFrom", laoSignature);
	                                loMethod.invoke(loAttribute, laoArgs);
	                            } catch(final Exception lePb) {
	                                try {
	                                    final Method loMethod = loClass.getMethod("set", laoSignature);
	                                    loMethod.invoke(loAttribute, laoArgs);
	                                } catch(final Exception lePb2) {
	                                    try {
	                                        final Method loMethod = loClass.getMethod("init", laoSignature);
	                                        loMethod.invoke(loAttribute, laoArgs);
	                                    } catch(final Exception lePb3) {
	                                        throw new IllegalAccessException("Can't initialize 'final' field " + loField.getName());
	                                    }
	                                }
	                            }
	                        }
	                        return;
	                    } // endif final
	                    loField.set(coContainersPeek.coContainer, coLastReadObject);
	                    return;
	                } catch(NoSuchFieldException leExc) {
	                    // Get the superclass
	                    loFieldClass = loFieldClass.getSuperclass();
	                } catch(final Exception lePb) {
	                    throw new SAXException("Exception occured while decoding a 'final' field", lePb);
	                } /// Ends try
	            } // endwhile
	        } // endif fld
	        // End a Pair
	        else if("pair".equals(lSNodeName)) {
	            final Pair loPair = (Pair)coContainers.pop().coContainer;
	
	            if(!coContainers.isEmpty()) {
            		coContainersPeek = coContainers.peek();
	            }
					
				@SuppressWarnings("unchecked")
            	final Map<Object, Object> loContainer = (Map<Object, Object>)coContainersPeek.coContainer;
	            loContainer.put(loPair.coKey, loPair.coValue);
	        }
	        else if("key".equals(lSNodeName)) {
	            // End a pair key
	            ((Pair)coContainersPeek.coContainer).coKey = coLastReadObject;
	        }
	        else if("val".equals(lSNodeName)) {
	            // End a pair value
	            ((Pair)coContainersPeek.coContainer).coValue = coLastReadObject;
	        }
	        else if("coll".equals(lSNodeName) || "map".equals(lSNodeName)
	        			|| "obj".equals(lSNodeName) || "array".equals(lSNodeName)) {
	            /// End a Container.
	            Object loObject = coContainers.pop().coContainer;
	            if(!coContainers.isEmpty()) {
	                coContainersPeek = coContainers.peek();
	            }
	            readObject(loObject);
	        }
	        // End a String-Constructor object
	        else if("strobj".equals(lSNodeName)) {
	            cbInString = false;
	            final Context loContext = coContainers.pop();
	            try {
	                readObject(Class.forName((String)loContext.coContainer).getConstructor(caoOneStringMethodSignature).newInstance(cSBuffer.toString()));
	            } catch(final Exception lePb) {
	                throw new SAXException(lePb);
	            } /// Ends try
	        }
	        // End a binary sequence, decode it
	        else if("binary".equals(lSNodeName)) {
	        	cbInString = false;
	            readObject(Base64.decode(cSBuffer.toString()));
	        }
	    } // endif prefix
        else if((coContainersPeek != null) && (coContainersPeek.ciContainerType == Context.TYPE_HANDLER)){
            // End an element inside a RawXMLSerializable Object
            ((ContentHandler)coContainersPeek.coContainer).endElement("", "", pSName);
        }
    } /// endElement

    /**
     * TODO do entities.
     * 
     * @param pSName entity name.
     * @exception SAXException sax error.
     */
    @Override
    public void skippedEntity(String pSName) throws SAXException
    {
        cSBuffer.append(pSName);
        if((coContainersPeek != null) && (coContainersPeek.ciContainerType == Context.TYPE_HANDLER)) {
            ((ContentHandler)coContainersPeek.coContainer).skippedEntity(pSName);
        }
    } /// Ends skippedEntity
}
