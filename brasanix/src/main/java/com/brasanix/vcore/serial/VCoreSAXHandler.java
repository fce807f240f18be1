/*
 * Rebuilds one Java value from SAX events of the vcore XML serial format: primitives, strings,
 * numbers, dates, binary data, arrays, collections, maps, throwables, and ISerializable or
 * IExternalizable objects. A start tag either yields a value at once or opens a Context on a
 * stack. While a text-bearing tag is open, its text is gathered into one shared buffer, and the
 * matching end tag turns that text into a value. readObject hands each finished value to the
 * container on top of the stack, or makes it the reply when the stack is empty. reset must supply
 * hints before parsing, and parsing is cut short through SAXAbortParsingException once the
 * outermost value or wrapper tag closes.
 */
package com.brasanix.vcore.serial;

import com.brasanix.vcore.resources.Resources;
import com.brasanix.vcore.util.Base64;
import com.brasanix.vcore.util.FastStack;
import com.brasanix.vcore.util.StackTraceFactory;
import com.brasanix.vcore.xml.XMLToolkit;
import com.brasanix.vcore.xml.sax.ChainedHandler;
import com.brasanix.vcore.xml.sax.SAXAbortParsingException;

import java.io.UnsupportedEncodingException;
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
import java.util.logging.Logger;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Tag and attribute names come from the GRAMMARS_TAG and GRAMMARS_ATTRIBUTE tables, indexed by
 * grammar number and then by the TAG_ and ATTRIBUTE_ constants. Through ISerialSAXHandler an
 * IExternalizable can take over the event stream while it decodes itself.
 */
class VCoreSAXHandler extends ChainedHandler implements VCoreGrammars, ISerialSAXHandler
{
    /**
     * One open container on the stack. It holds the object being filled and tells readObject,
     * endElement and the event forwarders how to treat values and events that arrive while it is
     * on top.
     */
    private static class Context
    {
        enum EType
        {
            /**
             * PAIR holds a Pair that gathers one map entry before it is put into the enclosing
             * MAP. HANDLER holds a ContentHandler that receives the raw SAX events in place of
             * this class.
             */
            COLLECTION, MAP, PAIR, OBJECT, HANDLER, ARRAY
        }

        final Object coContainer;
        private final EType cEContainerType;
        /**
         * Used only for ARRAY contexts: it is the index of the next slot to fill, and both
         * readPrimitive and readObject increment it after each store, so elements land in document
         * order starting at 0.
         */
        int ciPointer;

        Context(final Object poContainer, final EType pEContainerType)
        {
            coContainer = poContainer;
            cEContainerType = pEContainerType;
        }

        public boolean isTypeOf(final EType pEType)
        {
            if (cEContainerType == pEType)
            {
                return true;
            }
            return false;
        }
    }

    /**
     * A sentinel placed in coReplyObject by startDocument, so a caller can tell "nothing was read"
     * apart from a document whose top-level value was an explicit null element, which sets the
     * reply to null.
     */
    public static final Object EMPTY_REPLY = new Object();
    /**
     * Both arrays select and call no-argument constructors. The empty-argument newInstance calls
     * elsewhere pass null instead, which reflection accepts just as well.
     */
    private static final Class<?>[] caoEmptyMethodSignature = new Class<?>[0];
    private static final Class<?>[] caoOneStringMethodSignature = new Class<?>[]
    { String.class };

    private static final Object[] caoEmptyArgsSignature = new Object[0];

    /**
     * Frames gathered by THROWABLE_FRAME tags. The list is created lazily at the first stack tag
     * and cleared whenever a throwable element closes, so frames from one throwable are not
     * carried into the next.
     */
    protected List<StackTraceElement> coLastStackTrace;
    /**
     * Set by readObject when a value completes with no container open. Within this class a null
     * here before a container opens means a top-level null element was already read.
     */
    protected Object coReplyObject;
    /**
     * Holds the last value delivered while an OBJECT or PAIR context was on top. A FIELD, MAP_KEY
     * or MAP_VALUE end tag reads it, so the child value must have completed just before that end
     * tag.
     */
    protected Object coLastReadObject;
    /**
     * Attributes of NUMBER, BINARY, THROWABLE and FIELD tags are kept until their end tag needs
     * them. They are copied into AttributesImpl because a SAX parser may reuse its Attributes
     * object, and THROWABLE_MSG later adds an attribute to the copy.
     */
    protected final FastStack<Attributes> coAttributes = new FastStack<Attributes>();
    protected final FastStack<Context> coContainers = new FastStack<Context>();
    /**
     * A cached copy of the top of coContainers, or null when the stack is empty. Every push and
     * pop in this class updates it immediately, because most checks read it instead of calling
     * peek.
     */
    private Context coContainersPeek;
    /**
     * True between a text-bearing start tag and its end tag. While set, characters, whitespace and
     * skipped entities go into cSBuffer instead of to a delegate handler.
     */
    private boolean cbInString;
    /**
     * cSRootTag holds the hinted wrapper tag when it was met before any grammar tag.
     * cSChunkRootTag holds the first element accepted in this document (or the hinted wrapper met
     * after the grammar is known). When either one closes, parsing is aborted.
     */
    private String cSRootTag;
    private String cSChunkRootTag;
    private SerialHints coHints;
    /**
     * The namespace URI comes from the hints. The prefix is learned from startPrefixMapping and is
     * used to strip qualified names when the parser reports no local name.
     */
    private String cSNamespaceURI, cSNamespacePrefix;
    /**
     * The row of GRAMMARS_TAG in use. The value -1 means the row is not yet known, and
     * startElement then fixes it from the first element name it recognises. startDocument does not
     * reset it, so a detected grammar stays in force until reset is called again.
     */
    private int ciGrammar;
    /**
     * The buffer is shared by every text value and cleared with setLength(0) at each text-bearing
     * start tag, so two text values can never be open at the same time.
     */
    private final StringBuilder cSBuffer = new StringBuilder(); // programme non
                                                                // multi thread
                                                                // !

    public Object getReplyObject()
    {
        // Returns EMPTY_REPLY if no top-level value completed since startDocument, and null if the
        // top-level element was a null tag.
        return coReplyObject;
    }

    /**
     * Must be called before parsing, because startElement reads coHints for the root tag hint. The
     * hint values are compared by reference with the SerialHints constants, so any other object,
     * including a missing hint, selects automatic grammar detection (-1).
     */
    public void reset(final SerialHints poHints)
    {
        coHints = poHints;
        // A null URI makes readNodeName accept only un-namespaced element names.
        cSNamespaceURI = (String) coHints.get(SerialHints.KEY_NAMESPACE_URI);
        final Object loTagsType = coHints.get(SerialHints.KEY_TAGS_TYPE);
        if (loTagsType == SerialHints.VALUE_TAGS_TYPE_STANDARD)
        {
            ciGrammar = 0;
        }
        else if (loTagsType == SerialHints.VALUE_TAGS_TYPE_SHORT)
        {
            ciGrammar = 1;
        }
        else
        {
            ciGrammar = -1;
        }
    }

    /**
     * Clears the per-document state. ciGrammar, cSRootTag, coLastReadObject and the namespace
     * prefix are left as they are, so they carry over between documents parsed with the same
     * handler.
     */
    @Override
    public void startDocument() throws SAXException
    {
        // The state below is reset after the chained handler has seen the event.
        super.startDocument();
        coContainers.clear();
        coAttributes.clear();
        coReplyObject = EMPTY_REPLY;
        cbInString = false;
        cSChunkRootTag = null;
        coContainersPeek = null;
    }

    /**
     * Stores an unboxed value straight into the slot at ciPointer when the top container is an
     * array of a primitive type. The caller's class picks the cast, so poClass must match the
     * array's component type. In every other case the boxed value goes through readObject
     * unchanged.
     */
    private void readPrimitive(final Class<?> poClass, final Object poValue)
    {
        if ((coContainersPeek != null) && coContainersPeek.isTypeOf(Context.EType.ARRAY)
            && coContainersPeek.coContainer.getClass().getComponentType().isPrimitive())
        {
            if (poClass == int.class)
            {
                ((int[]) coContainersPeek.coContainer)[coContainersPeek.ciPointer++] = (Integer) poValue;
            }
            else if (poClass == short.class)
            {
                ((short[]) coContainersPeek.coContainer)[coContainersPeek.ciPointer++] = (Short) poValue;
            }
            else if (poClass == long.class)
            {
                ((long[]) coContainersPeek.coContainer)[coContainersPeek.ciPointer++] = (Long) poValue;
            }
            else if (poClass == byte.class)
            {
                ((byte[]) coContainersPeek.coContainer)[coContainersPeek.ciPointer++] = (Byte) poValue;
            }
            else if (poClass == boolean.class)
            {
                ((boolean[]) coContainersPeek.coContainer)[coContainersPeek.ciPointer++] = (Boolean) poValue;
            }
            else if (poClass == float.class)
            {
                ((float[]) coContainersPeek.coContainer)[coContainersPeek.ciPointer++] = (Float) poValue;
            }
            else if (poClass == double.class)
            {
                ((double[]) coContainersPeek.coContainer)[coContainersPeek.ciPointer++] = (Double) poValue;
            }
            else if (poClass == char.class)
            {
                ((char[]) coContainersPeek.coContainer)[coContainersPeek.ciPointer++] = (Character) poValue;
            }
            else
            {
                // A primitive array whose component type matches none of the listed classes cannot
                // occur, because every primitive class is covered. This branch only hands the
                // value on.
                readObject(poValue);
            }
        }
        else
        {
            // No container, or a non-primitive container: the boxed value is treated like any
            // other object.
            readObject(poValue);
        }
    }

    /**
     * Routes a finished value. With an empty stack it becomes the reply. A COLLECTION appends it
     * and an object ARRAY stores it at ciPointer. An OBJECT or PAIR context only parks it in
     * coLastReadObject, where the next FIELD or key/value end tag picks it up.
     */
    private void readObject(final Object poReadObject)
    {
        // Checking the stack instead of coContainersPeek gives the same answer, because the two
        // are kept in step on every push and pop.
        if (coContainers.isEmpty())
        {
            coReplyObject = poReadObject;
        }
        else
        {
            if (coContainersPeek.isTypeOf(Context.EType.COLLECTION))
            {
                ((Collection<Object>) coContainersPeek.coContainer).add(poReadObject);
            }
            else if (coContainersPeek.isTypeOf(Context.EType.ARRAY))
            {
                ((Object[]) coContainersPeek.coContainer)[coContainersPeek.ciPointer++] = poReadObject;
            }
            else
            {
                // The value is not yet placed into the object or pair. The enclosing FIELD,
                // MAP_KEY or MAP_VALUE end tag does that.
                coLastReadObject = poReadObject;
            }
        }
    }

    /**
     * Gives the grammar-relevant name of an element, or null if the element does not belong to the
     * configured namespace, in which case start and end handling skip it entirely. For example,
     * with prefix "v" mapped to the configured URI and no local name reported, "v:object" yields
     * "object".
     */
    private String readNodeName(final String pSUri, final String pSLocalName, final String pSName)
    {
        if (cSNamespaceURI == null)
        {
            // Without local names (a parser that is not namespace-aware), a plain qualified name
            // is used as is, and any prefixed name is ignored.
            if ((pSLocalName == null) || (pSLocalName.length() == 0))
            {
                if (pSName.indexOf(':') == -1)
                {
                    return pSName;
                }
            }
            else
            {
                // With local names but no configured namespace, only elements in no namespace are
                // accepted.
                if ((pSUri == null) || (pSUri.length() <= 0))
                {
                    return pSLocalName;
                }
            }
        }
        else
        {
            if ((pSLocalName == null) || (pSLocalName.length() == 0))
            {
                // Namespace configured but no local name: the element is accepted only if its
                // qualified name carries the prefix learned for the configured URI, and the prefix
                // and colon are removed.
                if ((cSNamespacePrefix != null) && pSName.startsWith(cSNamespacePrefix + ":"))
                {
                    return pSName.substring(cSNamespacePrefix.length() + 1);
                }
            }
            else
            {
                // Namespace-aware parser: the URI must equal the configured one exactly.
                if (cSNamespaceURI.equals(pSUri))
                {
                    return pSLocalName;
                }
            }
        }
        // Reached for every name the rules above reject, including a prefixed name before any
        // prefix was mapped.
        return null;
    }

    /**
     * Starts the value or container that the tag describes. Tags carrying a value attribute
     * deliver their value at once. Tags without one switch on text gathering and deliver in
     * endElement. Container tags push a Context that stays on top until their end tag.
     */
    @Override
    public void startElement(final String pSUri, final String pSLocalName, final String pSName, final Attributes poAttributes) throws SAXException
    {
        // While an externalizable's handler is registered, every element goes to it untouched,
        // including elements that look like grammar tags.
        if ((coContainersPeek != null) && coContainersPeek.isTypeOf(Context.EType.HANDLER))
        {
            ((ContentHandler) coContainersPeek.coContainer).startElement(pSUri, pSLocalName, pSName, poAttributes);
            return;
        }
        // Elements outside the configured namespace are skipped, and their end tags are skipped
        // the same way in endElement.
        final String lSNodeName = readNodeName(pSUri, pSLocalName, pSName);
        if (lSNodeName == null)
        {
            return;
        }
        int liTagIndex = -1;
        // Auto-detection scans the grammar rows from the last to the first and each row from its
        // last tag to its first. The first row containing the name fixes ciGrammar for the rest of
        // this document and the next ones.
        if (ciGrammar == -1)
        {
            int i = GRAMMARS_TAG.length;
            // The label lets the inner match leave both loops at once.
            grammar: while (i-- > 0)
            {
                int j = GRAMMARS_TAG[i].length;
                while (j-- > 0)
                {
                    if (lSNodeName.equals(GRAMMARS_TAG[i][j]))
                    {
                        ciGrammar = i;
                        liTagIndex = j;

                        break grammar;
                    }
                }
            }
            // No grammar knows this name. It is accepted only as the hinted wrapper element, and
            // only once. Any other unknown first element fails.
            if (ciGrammar == -1)
            {
                if (cSRootTag == null)
                {
                    final String lSRootTag = (String) coHints.get(SerialHints.KEY_ROOT_TAG);
                    // The hint is compared by reference with the VALUE_ROOT_TAG_NO literal. Any
                    // other hint value allows the element to be matched as a wrapper.
                    if (lSRootTag != "VALUE_ROOT_TAG_NO")
                    {
                        if (lSNodeName.equals(lSRootTag))
                        {
                            cSRootTag = lSRootTag;
                            // The wrapper produces no value, and ciGrammar stays -1, so the next
                            // element runs detection again.
                            return;
                        }
                    }
                }
                // The message is looked up per class from Resources, with the offending name
                // appended.
                throw new SAXException(Resources.getString(getClass(), "invalid_node") + " : " + lSNodeName);
            }
        }
        else
        {
            // With the grammar known, only its own row is searched. A name not in it leaves
            // liTagIndex at -1, which falls to the default case.
            int i = GRAMMARS_TAG[ciGrammar].length;
            while (i-- > 0)
            {
                if (lSNodeName.equals(GRAMMARS_TAG[ciGrammar][i]))
                {
                    liTagIndex = i;
                    break;
                }
            }
        }
        // The TAG_ constants index a grammar row, so the same switch serves every grammar.
        switch (liTagIndex)
        {
        case TAG_PRIMITIVE_BOOL:
        {
            // A value attribute gives the primitive directly. Otherwise the element text is
            // gathered, and endElement parses it. Every primitive case below follows the same
            // pattern with its own wrapper class, so a malformed number raises
            // NumberFormatException from the constructor.
            final String lSValue = poAttributes.getValue(GRAMMARS_ATTRIBUTE[ciGrammar][ATTRIBUTE_VALUE]);
            if (lSValue != null)
            {
                readPrimitive(boolean.class, Boolean.valueOf(lSValue));
            }
            else
            {
                // Clearing the shared buffer here ensures the end tag sees only this element's
                // text.
                cSBuffer.setLength(0);
                cbInString = true;
            }
        }
            break;
        case TAG_PRIMITIVE_BYTE:
        {
            final String lSValue = poAttributes.getValue(GRAMMARS_ATTRIBUTE[ciGrammar][ATTRIBUTE_VALUE]);
            if (lSValue != null)
            {
                readPrimitive(byte.class, new Byte(lSValue));
            }
            else
            {
                cSBuffer.setLength(0);
                cbInString = true;
            }
        }
            break;
        case TAG_PRIMITIVE_SHORT:
        {
            final String lSValue = poAttributes.getValue(GRAMMARS_ATTRIBUTE[ciGrammar][ATTRIBUTE_VALUE]);
            if (lSValue != null)
            {
                readPrimitive(short.class, new Short(lSValue));
            }
            else
            {
                cSBuffer.setLength(0);
                cbInString = true;
            }
        }
            break;
        case TAG_PRIMITIVE_INT:
        {
            final String lSValue = poAttributes.getValue(GRAMMARS_ATTRIBUTE[ciGrammar][ATTRIBUTE_VALUE]);
            if (lSValue != null)
            {
                readPrimitive(int.class, new Integer(lSValue));
            }
            else
            {
                cSBuffer.setLength(0);
                cbInString = true;
            }
        }
            break;
        case TAG_PRIMITIVE_LONG:
        {
            final String lSValue = poAttributes.getValue(GRAMMARS_ATTRIBUTE[ciGrammar][ATTRIBUTE_VALUE]);
            if (lSValue != null)
            {
                readPrimitive(long.class, new Long(lSValue));
            }
            else
            {
                cSBuffer.setLength(0);
                cbInString = true;
            }
        }
            break;
        case TAG_PRIMITIVE_FLOAT:
        {
            final String lSValue = poAttributes.getValue(GRAMMARS_ATTRIBUTE[ciGrammar][ATTRIBUTE_VALUE]);
            if (lSValue != null)
            {
                readPrimitive(float.class, new Float(lSValue));
            }
            else
            {
                cSBuffer.setLength(0);
                cbInString = true;
            }
        }
            break;
        case TAG_PRIMITIVE_DOUBLE:
        {
            final String lSValue = poAttributes.getValue(GRAMMARS_ATTRIBUTE[ciGrammar][ATTRIBUTE_VALUE]);
            if (lSValue != null)
            {
                readPrimitive(double.class, new Double(lSValue));
            }
            else
            {
                cSBuffer.setLength(0);
                cbInString = true;
            }
        }
            break;
        case TAG_PRIMITIVE_CHAR:
        {
            final String lSValue = poAttributes.getValue(GRAMMARS_ATTRIBUTE[ciGrammar][ATTRIBUTE_VALUE]);
            if (lSValue != null)
            {
                if (lSValue.length() == 0)
                {
                    // An empty value attribute becomes the '\0' char. Otherwise only the first
                    // character of the attribute is kept, so "ab" yields 'a'.
                    readPrimitive(char.class, new Character('\0'));
                }
                else
                {
                    readPrimitive(char.class, new Character(lSValue.charAt(0)));
                }
            }
            else
            {
                cSBuffer.setLength(0);
                cbInString = true;
            }
        }
            break;
        // These values exist only as text content, so their start tag only opens text gathering.
        case TAG_STRING:
        case TAG_STRINGBUFFER:
        case TAG_STRINGBUILDER:
        case TAG_JAVA_SERIALIZE:
        case TAG_THROWABLE_MSG:
            cSBuffer.setLength(0);
            cbInString = true;
            break;
        case TAG_NUMBER:
        case TAG_BINARY:
            // The class or encoding attribute is needed when the text is converted at the end tag,
            // so a copy is kept until then.
            coAttributes.push(new AttributesImpl(poAttributes));
            cSBuffer.setLength(0);
            cbInString = true;
            break;
        // Builds an ISerializable from its class attribute. The class is loaded without being
        // initialized, through this class's loader, and a declared no-argument constructor is used
        // even when it is not public. Its fields are then filled by the FIELD elements nested
        // inside it.
        case TAG_OBJECT:
        {
            final String lSClass = poAttributes.getValue(GRAMMARS_ATTRIBUTE[ciGrammar][ATTRIBUTE_CLASS]);
            if (lSClass == null)
            {
                throw new SAXException(new IllegalArgumentException());
            }
            try
            {
                // asSubclass throws ClassCastException for a class that is not ISerializable. The
                // catch below turns this, like a missing constructor, into a SAXException.
                final Constructor<?> loConstructor = Class.forName(lSClass, false, VCoreSAXHandler.class.getClassLoader()).asSubclass(ISerializable.class).getDeclaredConstructor(caoEmptyMethodSignature);

                loConstructor.setAccessible(true);
                final Context loContext = new Context(loConstructor.newInstance(caoEmptyArgsSignature), Context.EType.OBJECT);
                coContainers.push(loContext);
                coContainersPeek = loContext;

                // In the code shown, coReplyObject is null here only after a top-level null
                // element. Otherwise, the reply is set when this container closes and readObject
                // finds the stack empty.
                if (coReplyObject == null)
                {
                    coReplyObject = loContext.coContainer;
                }
            }
            catch (final Exception lePb)
            {
                throw new SAXException(lePb);
            }
        }
            break;
        // A null is delivered immediately, and the end tag does nothing for it.
        case TAG_NULL:
            readObject(null);
            break;
        // The date is given as milliseconds since the epoch, either as an attribute or as text.
        // For example, "0" becomes the epoch itself.
        case TAG_DATE:
        {
            final String lSValue = poAttributes.getValue(GRAMMARS_ATTRIBUTE[ciGrammar][ATTRIBUTE_VALUE]);
            if (lSValue != null)
            {
                readObject(new Date(Long.parseLong(lSValue)));
            }
            else
            {
                cSBuffer.setLength(0);
                cbInString = true;
            }
        }
            break;
        // Without a class attribute the collection is an ArrayList. A named class must be
        // loadable, or a SAXException is raised. A class that cannot be built with a no-argument
        // constructor, or that is not a Collection, falls back to a HashSet for Set types and an
        // ArrayList otherwise.
        case TAG_COLLECTION:
        {
            Object loCollection;
            final String lSClass = poAttributes.getValue(GRAMMARS_ATTRIBUTE[ciGrammar][ATTRIBUTE_CLASS]);
            if (lSClass == null)
            {
                loCollection = new ArrayList<Object>();
            }
            else
            {
                final Class<?> loClass;
                try
                {
                    loClass = Class.forName(lSClass, false, VCoreSAXHandler.class.getClassLoader());
                }
                catch (final ClassNotFoundException leNotFound)
                {
                    throw new SAXException(leNotFound);
                }

                try
                {
                    // The constructor is made accessible so that non-public no-argument
                    // constructors can be used as well.
                    final Constructor<?> loConstructor = loClass.asSubclass(Collection.class).getDeclaredConstructor(caoEmptyMethodSignature);
                    loConstructor.setAccessible(true);
                    loCollection = loConstructor.newInstance((Object[]) null);
                }
                catch (final Exception lePb)
                {
                    // The fallback keeps set semantics for duplicates when the named type is a
                    // Set, though the concrete class differs from the one named.
                    if (Set.class.isAssignableFrom(loClass))
                    {
                        loCollection = new HashSet<Object>();
                    }
                    else
                    {
                        loCollection = new ArrayList<Object>();
                    }
                }
            }
            final Context loContext = new Context(loCollection, Context.EType.COLLECTION);
            coContainers.push(loContext);
            coContainersPeek = loContext;

            if (coReplyObject == null)
            {
                coReplyObject = loCollection;
            }
        }
            break;
        // Handled like a collection: a HashMap when no class is named, a SAXException when the
        // class cannot be loaded, and a HashMap when the class cannot be built or is not a Map.
        case TAG_MAP:
        {
            Object loMap;
            final String lSClass = poAttributes.getValue(GRAMMARS_ATTRIBUTE[ciGrammar][ATTRIBUTE_CLASS]);

            if (lSClass == null)
            {
                loMap = new HashMap<Object, Object>();
            }
            else
            {
                try
                {
                    final Constructor<?> loConstructorMap = Class.forName(lSClass, false, VCoreSAXHandler.class.getClassLoader()).asSubclass(Map.class).getDeclaredConstructor(caoEmptyMethodSignature);
                    loConstructorMap.setAccessible(true);
                    loMap = loConstructorMap.newInstance((Object[]) null);
                }
                catch (final ClassNotFoundException leNotFound)
                {
                    // Only loading failures abort. Construction failures fall to the next catch
                    // and its HashMap.
                    throw new SAXException(leNotFound);
                }
                catch (final Exception lePb)
                {
                    loMap = new HashMap<Object, Object>();
                }
            }
            final Context loContext = new Context(loMap, Context.EType.MAP);
            coContainers.push(loContext);
            coContainersPeek = loContext;

            if (coReplyObject == null)
            {
                coReplyObject = loMap;
            }
        }
            break;
        // Each entry gets its own Pair context. Key and value children deliver into
        // coLastReadObject while it is on top, and the key and value end tags copy that into the
        // Pair.
        case TAG_MAP_PAIR:
        {
            final Context loContext = new Context(new Pair(), Context.EType.PAIR);
            coContainers.push(loContext);
            coContainersPeek = loContext;
        }
            break;
        // Key and value wrappers need nothing at their start, because their child element produces
        // the value.
        case TAG_MAP_KEY:
        case TAG_MAP_VALUE:
            break;
        // The copy receives the message attribute later if the message arrives as a THROWABLE_MSG
        // child.
        case TAG_THROWABLE:
            coAttributes.push(new AttributesImpl(poAttributes));
            break;
        // The list is created once and reused. The THROWABLE end tag empties it after use.
        case TAG_THROWABLE_STACK:
            if (coLastStackTrace == null)
            {
                coLastStackTrace = new ArrayList<StackTraceElement>();
            }
            break;
        // Each frame adds one StackTraceElement built from class, file, line, method and native
        // attributes. The native flag is set only when the attribute is exactly "true".
        case TAG_THROWABLE_FRAME:
        {
            final String[] laSAttributes = GRAMMARS_ATTRIBUTE[ciGrammar];
            int liLine;
            try
            {
                // Integer.parseInt also throws NumberFormatException for a missing attribute
                // (null), so a frame without a line becomes -1, just like a malformed one.
                liLine = Integer.parseInt(poAttributes.getValue(laSAttributes[ATTRIBUTE_LINE]));
            }
            catch (final NumberFormatException leNumber)
            {
                liLine = -1;
            }

            // A frame tag must come after a stack tag has created coLastStackTrace.
            coLastStackTrace.add(StackTraceFactory.newStackTraceElement(poAttributes.getValue(laSAttributes[ATTRIBUTE_CLASS]), poAttributes.getValue(laSAttributes[ATTRIBUTE_FILE]),
                liLine, poAttributes.getValue(laSAttributes[ATTRIBUTE_METHOD]), "true".equals(poAttributes.getValue(laSAttributes[ATTRIBUTE_NATIVE]))));
        }
            break;
        // Creates an array of the given component type and length. The eight primitive names are
        // mapped directly because Class.forName cannot load them. Any other name is loaded as a
        // class, so "java.lang.String" with length 3 gives a String[3].
        case TAG_ARRAY:
        {
            final String[] laSAttributes = GRAMMARS_ATTRIBUTE[ciGrammar];
            final String lSClass = poAttributes.getValue(laSAttributes[ATTRIBUTE_CLASS]);
            if (lSClass == null)
            {
                throw new SAXException(new IllegalArgumentException());
            }
            try
            {
                final Class<?> loClass;
                if ("int".equals(lSClass))
                {
                    loClass = int.class;
                }
                else if ("double".equals(lSClass))
                {
                    loClass = double.class;
                }
                else if ("boolean".equals(lSClass))
                {
                    loClass = boolean.class;
                }
                else if ("long".equals(lSClass))
                {
                    loClass = long.class;
                }
                else if ("byte".equals(lSClass))
                {
                    loClass = byte.class;
                }
                else if ("float".equals(lSClass))
                {
                    loClass = float.class;
                }
                else if ("short".equals(lSClass))
                {
                    loClass = short.class;
                }
                else if ("char".equals(lSClass))
                {
                    loClass = char.class;
                }
                else
                {
                    loClass = Class.forName(lSClass, false, VCoreSAXHandler.class.getClassLoader());
                }
                // A missing or malformed length attribute throws NumberFormatException, which the
                // catch below wraps in a SAXException. A negative length fails in
                // Array.newInstance and is wrapped the same way.
                final Context loContext = new Context(Array.newInstance(loClass, Integer.parseInt(poAttributes.getValue(laSAttributes[ATTRIBUTE_LENGTH]))), Context.EType.ARRAY);
                coContainers.push(loContext);
                coContainersPeek = loContext;
                if (coReplyObject == null)
                {
                    coReplyObject = loContext.coContainer;
                }
                // Primitive arrays may carry their elements as space-separated text, which
                // endElement splits. Text gathering is therefore switched on for the whole array
                // body.
                if (loClass.isPrimitive())
                {
                    cSBuffer.setLength(0);
                    cbInString = true;
                }
            }
            catch (final Exception lePb)
            {
                throw new SAXException(lePb);
            }
        }
            break;
        // Builds an IExternalizable the same way as an OBJECT. After that, the object decodes its
        // own content from the event stream.
        case TAG_RAW:
        {
            final String lSClass = poAttributes.getValue(GRAMMARS_ATTRIBUTE[ciGrammar][ATTRIBUTE_CLASS]);
            if (lSClass == null)
            {
                throw new SAXException(new IllegalArgumentException());
            }
            try
            {
                final Constructor<?> loConstructor = Class.forName(lSClass, false, VCoreSAXHandler.class.getClassLoader()).asSubclass(IExternalizable.class).getDeclaredConstructor(caoEmptyMethodSignature);

                loConstructor.setAccessible(true);
                final Context loContext = new Context(loConstructor.newInstance(caoEmptyArgsSignature), Context.EType.OBJECT);
                coContainers.push(loContext);
                coContainersPeek = loContext;

                // decode receives this handler, so it can call registerExternalizableHandler.
                // Events then go to its handler until it unregisters. The RAW context is popped by
                // the closing tag only if the handler was unregistered before that tag arrives,
                // because while a HANDLER is on top endElement forwards the tag and returns.
                if (coReplyObject == null)
                {
                    coReplyObject = loContext.coContainer;
                }
                ((IExternalizable) loContext.coContainer).decode(this);
            }
            catch (final Exception lePb)
            {
                throw new SAXException(lePb);
            }
        }
            break;
        // The name attribute identifies the target field when the FIELD element closes.
        case TAG_FIELD:
            coAttributes.push(new AttributesImpl(poAttributes));
            break;
        // An unknown name in the known grammar is accepted once as the hinted wrapper element if
        // it matches the root tag hint, and rejected otherwise.
        default:
            if (cSChunkRootTag == null)
            {
                final String lSRootTag = (String) coHints.get(SerialHints.KEY_ROOT_TAG);
                if (lSRootTag != "VALUE_ROOT_TAG_NO")
                {
                    if (lSNodeName.equals(lSRootTag))
                    {
                        cSChunkRootTag = lSRootTag;
                        return;
                    }
                }
            }
            throw new SAXException(Resources.getString(getClass(), "invalid_node") + " : " + lSNodeName);
        }
        // The first accepted element of the document becomes the chunk root. When it closes with
        // no container left, endElement aborts parsing, so one document yields one top-level
        // value. For example, with a first element "list", the abort comes at its matching end
        // tag.
        if (cSChunkRootTag == null)
        {
            cSChunkRootTag = lSNodeName;
        }
    }

    /**
     * Text goes to the buffer while a text value is open, or to a registered handler. Otherwise it
     * is dropped, which discards whitespace between structural elements.
     */
    @Override
    public void characters(final char[] pacText, final int piOffset, final int piLength) throws SAXException
    {
        if (cbInString)
        {
            cSBuffer.append(pacText, piOffset, piLength);
        }
        else if ((coContainersPeek != null) && coContainersPeek.isTypeOf(Context.EType.HANDLER))
        {
            ((ContentHandler) coContainersPeek.coContainer).characters(pacText, piOffset, piLength);
        }
    }

    /**
     * Treated exactly like characters, so whitespace inside a text value is preserved.
     */
    @Override
    public void ignorableWhitespace(final char[] pacText, final int piOffset, final int piLength) throws SAXException
    {
        if (cbInString)
        {
            cSBuffer.append(pacText, piOffset, piLength);
        }
        else if ((coContainersPeek != null) && coContainersPeek.isTypeOf(Context.EType.HANDLER))
        {
            ((ContentHandler) coContainersPeek.coContainer).ignorableWhitespace(pacText, piOffset, piLength);
        }
    }

    /**
     * Completes the value or container that the matching start tag opened and delivers it with
     * readObject. For tags that carried a value attribute, nothing was gathered, so lSValue stays
     * null and the primitive and date cases do nothing.
     */
    @Override
    public void endElement(final String pSUri, final String pSLocalName, final String pSName) throws SAXException
    {
        // While an externalizable's handler is on top, its end tags are forwarded and nothing is
        // popped here.
        if ((coContainersPeek != null) && coContainersPeek.isTypeOf(Context.EType.HANDLER))
        {
            ((ContentHandler) coContainersPeek.coContainer).endElement(pSUri, pSLocalName, pSName);
            return;
        }
        final String lSNodeName = readNodeName(pSUri, pSLocalName, pSName);
        if (lSNodeName == null)
        {
            return;
        }
        // Closing the wrapper met before grammar detection ends the parse. cSRootTag is cleared
        // first so that a later document can match the wrapper again.
        if (cSRootTag != null && lSNodeName.equals(cSRootTag))
        {
            cSRootTag = null;
            SAXAbortParsingException.abortParsing();
        }
        int liTagIndex = -1;
        // If ciGrammar is still -1 here, the row index is invalid. A grammar tag or the wrapper
        // must have been seen at the start.
        int i = GRAMMARS_TAG[ciGrammar].length;
        while (i-- > 0)
        {
            if (lSNodeName.equals(GRAMMARS_TAG[ciGrammar][i]))
            {
                liTagIndex = i;
                break;
            }
        }
        // Reading the buffer also ends gathering. Text gathering has no nesting, so the first end
        // tag after a text-bearing start takes all of the gathered text.
        String lSValue = null;
        if (cbInString)
        {
            cbInString = false;
            lSValue = cSBuffer.toString();
        }
        switch (liTagIndex)
        {
        // Text-form primitives are parsed here with the same conversions as the attribute form in
        // startElement. An empty or malformed text throws NumberFormatException, except for
        // boolean, where any text other than "true", ignoring case, gives false.
        case TAG_PRIMITIVE_BOOL:
        {
            if (lSValue != null)
            {
                readPrimitive(boolean.class, Boolean.valueOf(lSValue));
            }
        }
            break;
        case TAG_PRIMITIVE_BYTE:
        {
            if (lSValue != null)
            {
                readPrimitive(byte.class, new Byte(lSValue));
            }
        }
            break;
        case TAG_PRIMITIVE_SHORT:
        {
            if (lSValue != null)
            {
                readPrimitive(short.class, new Short(lSValue));
            }
        }
            break;
        case TAG_PRIMITIVE_INT:
        {
            if (lSValue != null)
            {
                readPrimitive(int.class, new Integer(lSValue));
            }
        }
            break;
        case TAG_PRIMITIVE_LONG:
        {
            if (lSValue != null)
            {
                readPrimitive(long.class, new Long(lSValue));
            }
        }
            break;
        case TAG_PRIMITIVE_FLOAT:
        {
            if (lSValue != null)
            {
                readPrimitive(float.class, new Float(lSValue));
            }
        }
            break;
        case TAG_PRIMITIVE_DOUBLE:
        {
            if (lSValue != null)
            {
                readPrimitive(double.class, new Double(lSValue));
            }
        }
            break;
        case TAG_PRIMITIVE_CHAR:
        {
            if (lSValue != null)
            {
                if (lSValue.length() == 0)
                {
                    readPrimitive(char.class, new Character('\0'));
                }
                else
                {
                    readPrimitive(char.class, new Character(lSValue.charAt(0)));
                }
            }
        }
            break;
        // An empty string element gives "" rather than null, because gathering was on and the
        // buffer was empty.
        case TAG_STRING:
            readObject(lSValue);
            break;
        // The Number subclass named by the class attribute is built with its public String
        // constructor. For example, class java.math.BigDecimal and text "1.50" give a BigDecimal
        // of 1.50. Any failure, including a non-Number class, is wrapped in a SAXException.
        case TAG_NUMBER:
        {
            final String lSClass = coAttributes.pop().getValue(GRAMMARS_ATTRIBUTE[ciGrammar][ATTRIBUTE_CLASS]);
            if (lSClass == null)
            {
                throw new SAXException(new SerialException("Missing 'class' attribute"));
            }
            try
            {
                readObject(Class.forName(lSClass, false, VCoreSAXHandler.class.getClassLoader()).asSubclass(Number.class).getConstructor(caoOneStringMethodSignature).newInstance(lSValue));
            }
            catch (final Exception lePb)
            {
                throw new SAXException(lePb);
            }
        }
            break;
        // Closing a container pops it, moves the cached top down, and hands the finished container
        // to its parent, or makes it the reply when it was the outermost one.
        case TAG_OBJECT:
        case TAG_COLLECTION:
        case TAG_MAP:
        case TAG_RAW:
        {
            final Object loObject = coContainers.pop().coContainer;
            if (!coContainers.isEmpty())
            {
                coContainersPeek = coContainers.peek();
            }
            else
            {
                coContainersPeek = null;
            }
            // Delivery comes after the pop, so readObject sees the parent, not the container
            // itself.
            readObject(loObject);
        }
            break;
        // Null was already delivered at the start, and stack frames were added at the start as
        // well.
        case TAG_NULL:
        case TAG_THROWABLE_STACK:
        case TAG_THROWABLE_FRAME:
            break;
        // Only the text form reaches here. A date given by attribute left lSValue null.
        case TAG_DATE:
        {
            if (lSValue != null)
            {
                readObject(new Date(Long.parseLong(lSValue)));
            }
        }
            break;
        // The pair's parent must be the MAP context it belongs to. The entry is put with Map.put,
        // so a duplicate key replaces the earlier value.
        case TAG_MAP_PAIR:
        {
            // The cached top is not cleared when the stack becomes empty, so a pair outside a map
            // is not supported by this path.
            final Pair loPair = (Pair) coContainers.pop().coContainer;
            if (!coContainers.isEmpty())
            {
                coContainersPeek = coContainers.peek();
            }
            ((Map<Object, Object>) coContainersPeek.coContainer).put(loPair.coKey, loPair.coValue);
        }
            break;
        // The key is whatever the child element delivered into coLastReadObject while the Pair was
        // on top. An empty key element would reuse the previously delivered value.
        case TAG_MAP_KEY:
            ((Pair) coContainersPeek.coContainer).coKey = coLastReadObject;
            break;
        // The value is taken from coLastReadObject in the same way as the key.
        case TAG_MAP_VALUE:
            ((Pair) coContainersPeek.coContainer).coValue = coLastReadObject;
            break;
        // The encoding attribute chooses the decoder and is matched ignoring case. A missing or
        // unknown encoding raises a SAXException wrapping UnsupportedEncodingException.
        case TAG_BINARY:
        {
            final String lSEncoding = coAttributes.pop().getValue(GRAMMARS_ATTRIBUTE[ciGrammar][ATTRIBUTE_ENCODING]);
            if ("base64".equalsIgnoreCase(lSEncoding) || "base64gziped".equalsIgnoreCase(lSEncoding))
            {
                readObject(Base64.decode(lSValue));
            }
            else if ("binhex".equalsIgnoreCase(lSEncoding))
            {
                readObject(XMLToolkit.decodeXMLHexaToBinary(lSValue));
            }
            else
            {
                throw new SAXException(new UnsupportedEncodingException());
            }
        }
            break;
        // The builders are rebuilt from the gathered text. Both are created non-empty when the
        // text is non-empty.
        case TAG_STRINGBUFFER:
            readObject(new StringBuffer(lSValue));
            break;
        case TAG_STRINGBUILDER:
            readObject(new StringBuilder(lSValue));
            break;
        // The text is handed to Base64.decodeToObject, and its result is delivered as is.
        case TAG_JAVA_SERIALIZE:
            readObject(Base64.decodeToObject(lSValue));
            break;
        // The message text is added as an attribute on the enclosing throwable's attribute copy.
        // The cast holds because the THROWABLE start tag pushed an AttributesImpl.
        case TAG_THROWABLE_MSG:
        {
            final String lSAttr = GRAMMARS_ATTRIBUTE[ciGrammar][ATTRIBUTE_MSG];

            ((AttributesImpl) coAttributes.peek()).addAttribute("", lSAttr, lSAttr, "CDATA", lSValue);
        }
            break;
        // Builds an Exception subclass named by the class attribute through its public String
        // constructor, using the message attribute. It then installs the gathered frames and
        // delivers the exception. A class that is not an Exception, such as an Error, fails
        // asSubclass and becomes a SAXException.
        case TAG_THROWABLE:
        {
            final StackTraceElement[] laoStackTrace;
            // An empty frame list leaves the stack trace recorded when the exception was
            // constructed here.
            if (coLastStackTrace != null && !coLastStackTrace.isEmpty())
            {
                laoStackTrace = new StackTraceElement[coLastStackTrace.size()];
                coLastStackTrace.toArray(laoStackTrace);
                // Clearing the list keeps these frames out of the next throwable.
                coLastStackTrace.clear();
            }
            else
            {
                laoStackTrace = null;
            }
            final String[] laSAttributes = GRAMMARS_ATTRIBUTE[ciGrammar];
            final Attributes loAttribs = coAttributes.pop();
            try
            {
                final Exception leException = Class.forName(loAttribs.getValue(laSAttributes[ATTRIBUTE_CLASS]), false, VCoreSAXHandler.class.getClassLoader()).asSubclass(Exception.class).getConstructor(String.class).newInstance(
                    loAttribs.getValue(laSAttributes[ATTRIBUTE_MSG]));

                if (laoStackTrace != null)
                {
                    leException.setStackTrace(laoStackTrace);
                }
                readObject(leException);
            }
            catch (final Exception lePb)
            {
                throw new SAXException(lePb);
            }
        }
            break;
        // Pops the array and, for primitive types with text content, fills it by splitting the
        // text on single spaces. Object arrays were filled slot by slot through readObject.
        case TAG_ARRAY:
        {
            final Object loObject = coContainers.pop().coContainer;
            if (!coContainers.isEmpty())
            {
                coContainersPeek = coContainers.peek();
            }
            else
            {
                coContainersPeek = null;
            }
            if (lSValue != null)
            {
                int liIdxStart = 0;
                final String lSArrayComponent = loObject.getClass().getComponentType().getName(); // on
                // detecte
                // le
                // type
                // du
                // tableau.
                final int liLength = Array.getLength(loObject);
                int liIdxEnd;
                if ("int".equals(lSArrayComponent))
                {
                    // The text is walked with indexOf. For "1 2 3" and length 3, the walk parses
                    // "1" (end 1, next start 2), then "2" (end 3, next start 4), then "3" from
                    // index 4 to the end. A double space gives an empty token and a
                    // NumberFormatException. The other primitive loops below split the text the
                    // same way.
                    for (int liIndex = 0; liIndex < liLength; liIndex++)
                    {
                        liIdxEnd = lSValue.indexOf(' ', liIdxStart);
                        if (liIdxEnd == -1)
                        {
                            Array.setInt(loObject, liIndex, Integer.parseInt(lSValue.substring(liIdxStart)));
                        }
                        else
                        {
                            Array.setInt(loObject, liIndex, Integer.parseInt(lSValue.substring(liIdxStart, liIdxEnd)));
                        }
                        // After the last token liIdxEnd is -1, so liIdxStart wraps to 0. If the
                        // text has fewer tokens than the length, parsing restarts at the first
                        // token; for "5" and length 2 the result is {5, 5}.
                        liIdxStart = liIdxEnd + 1;
                    }
                }
                else if ("double".equals(lSArrayComponent))
                {
                    for (int liIndex = 0; liIndex < liLength; liIndex++)
                    {
                        liIdxEnd = lSValue.indexOf(' ', liIdxStart);
                        if (liIdxEnd == -1)
                        {
                            Array.setDouble(loObject, liIndex, Double.parseDouble(lSValue.substring(liIdxStart)));
                        }
                        else
                        {
                            Array.setDouble(loObject, liIndex, Double.parseDouble(lSValue.substring(liIdxStart, liIdxEnd)));
                        }
                        liIdxStart = liIdxEnd + 1;
                    }
                }
                else if ("boolean".equals(lSArrayComponent))
                {
                    for (int liIndex = 0; liIndex < liLength; liIndex++)
                    {
                        liIdxEnd = lSValue.indexOf(' ', liIdxStart);
                        if (liIdxEnd == -1)
                        {
                            // Only the exact token "true" sets an element. Every other token gives
                            // false.
                            Array.setBoolean(loObject, liIndex, "true".equals(lSValue.substring(liIdxStart)));
                        }
                        else
                        {
                            Array.setBoolean(loObject, liIndex, "true".equals(lSValue.substring(liIdxStart, liIdxEnd)));
                        }
                        liIdxStart = liIdxEnd + 1;
                    }
                }
                else if ("long".equals(lSArrayComponent))
                {
                    for (int liIndex = 0; liIndex < liLength; liIndex++)
                    {
                        liIdxEnd = lSValue.indexOf(' ', liIdxStart);
                        if (liIdxEnd == -1)
                        {
                            Array.setLong(loObject, liIndex, Long.parseLong(lSValue.substring(liIdxStart)));
                        }
                        else
                        {
                            Array.setLong(loObject, liIndex, Long.parseLong(lSValue.substring(liIdxStart, liIdxEnd)));
                        }
                        liIdxStart = liIdxEnd + 1;
                    }
                }
                else if ("byte".equals(lSArrayComponent))
                {
                    for (int liIndex = 0; liIndex < liLength; liIndex++)
                    {
                        liIdxEnd = lSValue.indexOf(' ', liIdxStart);
                        if (liIdxEnd == -1)
                        {
                            Array.setByte(loObject, liIndex, Byte.parseByte(lSValue.substring(liIdxStart)));
                        }
                        else
                        {
                            Array.setByte(loObject, liIndex, Byte.parseByte(lSValue.substring(liIdxStart, liIdxEnd)));
                        }
                        liIdxStart = liIdxEnd + 1;
                    }
                }
                else if ("float".equals(lSArrayComponent))
                {
                    for (int liIndex = 0; liIndex < liLength; liIndex++)
                    {
                        liIdxEnd = lSValue.indexOf(' ', liIdxStart);
                        if (liIdxEnd == -1)
                        {
                            Array.setFloat(loObject, liIndex, Float.parseFloat(lSValue.substring(liIdxStart)));
                        }
                        else
                        {
                            Array.setFloat(loObject, liIndex, Float.parseFloat(lSValue.substring(liIdxStart, liIdxEnd)));
                        }
                        liIdxStart = liIdxEnd + 1;
                    }
                }
                else if ("short".equals(lSArrayComponent))
                {
                    for (int liIndex = 0; liIndex < liLength; liIndex++)
                    {
                        liIdxEnd = lSValue.indexOf(' ', liIdxStart);
                        if (liIdxEnd == -1)
                        {
                            Array.setShort(loObject, liIndex, Short.parseShort(lSValue.substring(liIdxStart)));
                        }
                        else
                        {
                            Array.setShort(loObject, liIndex, Short.parseShort(lSValue.substring(liIdxStart, liIdxEnd)));
                        }
                        liIdxStart = liIdxEnd + 1;
                    }
                }
                else if ("char".equals(lSArrayComponent))
                {
                    for (int liIndex = 0; liIndex < liLength; liIndex++)
                    {
                        liIdxEnd = lSValue.indexOf(' ', liIdxStart);
                        if (liIdxEnd == -1)
                        {
                            // Only the first character of each token is stored, so every token
                            // must be non-empty.
                            Array.setChar(loObject, liIndex, lSValue.substring(liIdxStart).charAt(0));
                        }
                        else
                        {
                            Array.setChar(loObject, liIndex, lSValue.substring(liIdxStart, liIdxEnd).charAt(0));
                        }
                        liIdxStart = liIdxEnd + 1;
                    }
                }
            }
            // The array is delivered after it is popped and filled, so the parent or the reply
            // receives it complete.
            readObject(loObject);
        }
            break;
        // Assigns coLastReadObject to the named field of the enclosing object. The field is
        // searched from the object's class up through its superclasses. A field not found in any
        // of them is only logged as a warning, and parsing continues.
        case TAG_FIELD:
        {
            Class<?> loFieldClass = coContainersPeek.coContainer.getClass();
            final String lSName = coAttributes.pop().getValue(GRAMMARS_ATTRIBUTE[ciGrammar][ATTRIBUTE_NAME]);

            while (loFieldClass != null)
            {
                try
                {
                    // Only fields declared in the class being searched are seen, so a field
                    // inherited from a parent is found when the loop reaches that parent.
                    final Field loField = loFieldClass.getDeclaredField(lSName);
                    loField.setAccessible(true);
                    // on test si le champ est final ou pas...
                    if (Modifier.isFinal(loField.getModifiers()))
                    {
                        final Class<?> loClass = loField.getType();
                        // A final collection cannot be replaced, so its existing instance is
                        // emptied and refilled from the decoded collection. The decoded collection
                        // itself is discarded.
                        if (Collection.class.isAssignableFrom(loClass))
                        {
                            @SuppressWarnings("unchecked")
                            final Collection<Object> loAttribute = (Collection<Object>) loField.get(coContainersPeek.coContainer);

                            loAttribute.clear();
                            loAttribute.addAll((Collection<?>) coLastReadObject);
                            break;
                        }
                        else if (Map.class.isAssignableFrom(loClass))
                        {
                            // Final maps are treated like final collections: the existing map is
                            // cleared and receives every decoded entry.
                            @SuppressWarnings("unchecked")
                            final Map<Object, Object> loAttribute = (Map<Object, Object>) loField.get(coContainersPeek.coContainer);
                            loAttribute.clear();
                            loAttribute.putAll((Map<?, ?>) coLastReadObject);
                            break;
                        }
                        else
                        {
                            // Any other final field keeps its instance, which is updated through
                            // the first public method among copyFrom, set and init that takes the
                            // field's declared type. If none of the three works, an
                            // IllegalAccessException is thrown, and the generic catch below turns
                            // it into a SAXException.
                            final Object loAttribute = loField.get(coContainersPeek.coContainer);
                            final Class<?>[] laoSignature = new Class<?>[]
                            { loClass };
                            final Object[] laoArgs = new Object[]
                            { coLastReadObject };

                            try
                            {
                                /* s'il y a une methode copyFrom => OK */
                                final Method loMethod = loClass.getMethod("copyFrom", laoSignature);
                                loMethod.invoke(loAttribute, laoArgs);
                                break;
                            }
                            catch (final Exception lePb)
                            {
                                try
                                {
                                    /* sinon on essai la methode set => OK */
                                    final Method loMethod = loClass.getMethod("set", laoSignature);
                                    loMethod.invoke(loAttribute, laoArgs);
                                    break;
                                }
                                catch (final Exception lePb2)
                                {
                                    try
                                    {
                                        /* sinon on essai la methode init => OK */
                                        final Method loMethod = loClass.getMethod("init", laoSignature);
                                        loMethod.invoke(loAttribute, laoArgs);
                                        break;
                                    }
                                    catch (final Exception lePb3)
                                    {
                                        throw new IllegalAccessException("Can't initialize 'final' field " + loField.getName());
                                    }
                                }
                            }
                        }
                    }
                    /* c'est un champ normal (non final) */
                    loField.set(coContainersPeek.coContainer, coLastReadObject);
                    // This break, like the ones in the final-field branches, leaves the search
                    // loop once the field has been assigned.
                    break;
                }
                catch (final NoSuchFieldException leExc)
                {
                    //
                    // not found in class, can be in super classes
                    //
                    loFieldClass = loFieldClass.getSuperclass();

                    // The warning is emitted once, after the whole hierarchy up to Object has been
                    // searched without a match.
                    if (loFieldClass == null)
                    {
                        Logger.getLogger("vcore.serial").warning(Resources.getString(getClass(), "field_not_found") + " : " + lSName);
                    }
                }
                catch (final Exception lePb)
                {
                    // Reflection failures on non-final fields, such as a type mismatch in
                    // Field.set, are reported under the same message.
                    throw new SAXException("Exception occured while decoding a 'final' field", lePb);
                }
            }
        }
            break;
        // An end tag outside the grammar is accepted only for the chunk root wrapper.
        default:
            if (!lSNodeName.equals(cSChunkRootTag))
            {
                throw new SAXException("Invalid </" + lSNodeName + "> tag");
            }
        }
        // The abort fires only when the chunk root closes with no container open, so a nested
        // element of the same name as the chunk root does not end the parse.
        if (lSNodeName.equals(cSChunkRootTag))
        {
            if (coContainersPeek == null)
            {
                SAXAbortParsingException.abortParsing();
            }
        }
    }

    /**
     * While a text value is open, the entity's name is appended instead of its replacement text.
     * Otherwise the event is forwarded to a registered handler or dropped.
     */
    @Override
    public void skippedEntity(final String pSName) throws SAXException
    {
        if (cbInString)
        {
            cSBuffer.append(pSName);
        }
        else if ((coContainersPeek != null) && coContainersPeek.isTypeOf(Context.EType.HANDLER))
        {
            ((ContentHandler) coContainersPeek.coContainer).skippedEntity(pSName);
        }
    }

    /**
     * Learns the prefix bound to the configured namespace URI, which readNodeName needs when the
     * parser reports qualified names only. While a handler is registered, the mapping goes to the
     * handler instead and is not recorded here.
     */
    @Override
    public void startPrefixMapping(final String pSPrefix, final String pSUri) throws SAXException
    {
        if ((coContainersPeek != null) && coContainersPeek.isTypeOf(Context.EType.HANDLER))
        {
            ((ContentHandler) coContainersPeek.coContainer).startPrefixMapping(pSPrefix, pSUri);
        }
        else if ((cSNamespaceURI != null) && cSNamespaceURI.equals(pSUri))
        {
            cSNamespacePrefix = pSPrefix;
        }
    }

    /**
     * The prefix is forgotten when its mapping goes out of scope, so names using it are no longer
     * accepted after that point.
     */
    @Override
    public void endPrefixMapping(final String pSPrefix) throws SAXException
    {
        if ((coContainersPeek != null) && coContainersPeek.isTypeOf(Context.EType.HANDLER))
        {
            ((ContentHandler) coContainersPeek.coContainer).endPrefixMapping(pSPrefix);
        }
        else if (pSPrefix.equals(cSNamespacePrefix))
        {
            cSNamespacePrefix = null;
        }
    }

    /**
     * Pushes the handler so that every following SAX event, elements, text, entities and prefix
     * mappings, goes to it until unregisterExternalizableHandler is called.
     */
    @Override
    public void registerExternalizableHandler(final DefaultHandler poHandler)
    {
        final Context loContext = new Context(poHandler, Context.EType.HANDLER);
        coContainers.push(loContext);
        coContainersPeek = loContext;
    }

    /**
     * Pops the delegate and restores the cached top, so events return to this class's own
     * processing.
     */
    @Override
    public void unregisterExternalizableHandler()
    {
        if ((coContainersPeek != null) && coContainersPeek.isTypeOf(Context.EType.HANDLER))
        {
            coContainers.pop();
            if (!coContainers.isEmpty())
            {
                coContainersPeek = coContainers.peek();
            }
            else
            {
                coContainersPeek = null;
            }
        }
        else
        {
            // Raised when the top of the stack is not a HANDLER context, which includes an empty
            // stack, so calls must pair with registerExternalizableHandler.
            throw new IllegalStateException();
        }
    }

    /**
     * Holds one map entry while its key and value elements are read. It is filled by the MAP_KEY
     * and MAP_VALUE end tags and put into the map when the pair element closes.
     */
    private static class Pair
    {
        Object coKey;
        Object coValue;
    }

}
