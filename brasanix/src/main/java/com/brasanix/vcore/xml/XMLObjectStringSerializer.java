/*
 * Writes Java values as XML text to the Writer given to setOutput, which must be called before any
 * serialize method because every write goes through that field. serialize(Object) picks an
 * encoding from the runtime type. It calls itself again for collection elements, map keys and
 * values, array items, object fields and exception causes, so nested data becomes nested elements.
 * Objects written field by field go through the private class-level overload, which climbs the
 * superclass chain. The namespace prefixes fixed in the constructor are used on every element this
 * class writes. The optimized flag decides whether default primitive fields are left out.
 */
package com.brasanix.vcore.xml;

import com.brasanix.vcore.util.Base64;

import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.RandomAccess;
import java.util.Set;

/**
 * Serializes Java objects into an XML character stream.
 * Objects implementing <code>XMLSerializable</code> are serialized through reflection over their declared
 * fields, including the fields of their superclasses. Fields that are <code>transient</code>, <code>volatile</code>
 * or both <code>static</code> and <code>final</code> are skipped, as are <code>null</code> reference fields.<br>
 * <br>
 * Objects implementing <code>RawXMLSerializable</code> write their own XML content. Collections, maps,
 * arrays, byte arrays (Base64 encoded), dates, throwables, numbers and strings have dedicated encodings.<br>
 * <br>
 * When optimized, primitive fields holding their default value are not written.
 */
public class XMLObjectStringSerializer implements XMLObjectSerializer
{
    /**
     * Holds the boxed zero of each primitive wrapper type and is looked up with equals, so a match
     * needs both the same wrapper type and value. A long field holding 0 boxes to Long 0 and
     * matches, while Float -0.0f is not equal to the stored 0.0f and is still written.
     * Boolean.FALSE is present even though boolean fields are tested directly in the field walk.
     */
    static final Set<Object> coDefaults;
    static
    {
        coDefaults = new HashSet<Object>(11);
        coDefaults.add(Boolean.FALSE);
        coDefaults.add((byte) 0);
        coDefaults.add((short) 0);
        coDefaults.add(0);
        coDefaults.add((long) 0);
        coDefaults.add((float) 0);
        coDefaults.add((double) 0);
        coDefaults.add((char) 0);
    }

    /**
     * Receives all output and stays null until setOutput, while every write method dereferences
     * it.
     */
    private Writer coOutput;
    
    private final String cSStartPrefix;
    private final String cSEndPrefix;
    
    /**
     * Stored inverted so that its default of false means optimized, and the field walk skips
     * default primitives unless it is true.
     */
    private boolean cbNotOptimized;

    public XMLObjectStringSerializer()
    {
        this(null);
    }
    
    /**
     * The namespace "ns" gives the opening prefix "<ns:" and the closing prefix "</ns:", so an int
     * becomes <ns:int val='1'/>; null or empty gives plain tags. Optimization starts switched on.
     */
    public XMLObjectStringSerializer(String pSNamespace)
    {
        if (pSNamespace != null && !"".equals(pSNamespace))
        {
            this.cSStartPrefix = '<' + pSNamespace + ':';
            this.cSEndPrefix = "</" + pSNamespace + ':';
        }
        else
        {
            this.cSStartPrefix = "<";
            this.cSEndPrefix = "</";
        }
        
        this.cbNotOptimized = false;
    }
    
    public void setOptimized(boolean pbOptimize)
    {
        this.cbNotOptimized = !pbOptimize;
    }
    
    public boolean isOptimized()
    {
        return !this.cbNotOptimized;
    }

    public void setOutput(Writer poWriter)
    {
        this.coOutput = poWriter;
    }
    
    public Writer getOutput()
    {
        return this.coOutput;
    }
    
    public void serializeXMLHeader() throws IOException
    {
        serializeXMLHeader("ISO-8859-1");
    }
    
    /**
     * The charset name is only written into the declaration; the Writer's real encoding is set
     * wherever that Writer was built.
     */
    public void serializeXMLHeader(String pSCharset) throws IOException
    {
        this.coOutput.write("<?xml version='1.0' encoding='" + pSCharset + "'?>\n");
    }
    
    public void serialize(boolean pbValue) throws IOException
    {
        this.coOutput.write(this.cSStartPrefix + "bool val='" + pbValue + "'/>");
    }

    public void serialize(byte pyValue) throws IOException
    {
        this.coOutput.write(this.cSStartPrefix + "byte val='" + pyValue + "'/>");
    }

    public void serialize(short psValue) throws IOException
    {
        this.coOutput.write(this.cSStartPrefix + "short val='" + psValue + "'/>");
    }

    public void serialize(int piValue) throws IOException
    {
        this.coOutput.write(this.cSStartPrefix + "int val='" + piValue + "'/>");
    }

    public void serialize(long plValue) throws IOException
    {
        this.coOutput.write(this.cSStartPrefix + "long val='" + plValue + "'/>");
    }

    public void serialize(float pfValue) throws IOException
    {
        this.coOutput.write(this.cSStartPrefix + "float val='" + pfValue + "'/>");
    }

    public void serialize(double pdValue) throws IOException
    {
        this.coOutput.write(this.cSStartPrefix + "double val='" + pdValue + "'/>");
    }

    /**
     * Encoded because a char may be a quote or markup character, so '\'' is written as
     * val='&apos;'. The numeric overloads need no encoding, since their text holds only digits,
     * signs, dots and letters such as E, NaN or Infinity.
     */
    public void serialize(char pcValue) throws IOException
    {
        this.coOutput.write(this.cSStartPrefix + "char val='" + XMLToolkit.encodeString(String.valueOf(pcValue)) + "'/>");
    }
    
    /**
     * The order of the tests decides the encoding. An object that is both RawXMLSerializable and
     * XMLSerializable takes the raw path. byte[] is caught before the generic array branch, so it
     * becomes Base64 binary rather than one element per byte. Boxed Boolean and Character are not
     * Numbers, so they end in the strobj branch holding their toString.
     */
    public void serialize(Object poObject) throws IOException
    {
        if (poObject == null)
            this.coOutput.write(this.cSStartPrefix + "null/>");
        else if (poObject instanceof RawXMLSerializable)
            serialize((RawXMLSerializable) poObject);
        else if (poObject instanceof XMLSerializable)
            serialize((XMLSerializable) poObject);
        else if (poObject instanceof Collection)
            serialize((Collection<?>) poObject);
        else if (poObject instanceof Map)
            serialize((Map<?, ?>) poObject);
        else if (poObject instanceof byte[])
            serializeBinary((byte[]) poObject);
        else if (poObject.getClass().isArray())
        {
            // Items of a primitive component type are read through the typed Array getters, so
            // each one goes to the matching primitive overload. Reference items go back through
            // serialize(Object), which also handles null items and nested arrays. For example, new
            // int[]{1, 2} yields <array cls='int' len='2'><int val='1'/><int val='2'/></array>.
            Class<?> loType = poObject.getClass().getComponentType();
            int liLength = Array.getLength(poObject);
            this.coOutput.write(this.cSStartPrefix + "array cls='" + loType.getName() + "' len='" + liLength + "'>");
            if (loType.equals(Boolean.TYPE))
            {
                for (int i = 0 ; i < liLength ; i++)
                    serialize(Array.getBoolean(poObject, i));
            }
            else if (loType.equals(Byte.TYPE))
            {
                for (int i = 0 ; i < liLength ; i++)
                    serialize(Array.getByte(poObject, i));
            }
            else if (loType.equals(Short.TYPE))
            {
                for (int i = 0 ; i < liLength ; i++)
                    serialize(Array.getShort(poObject, i));
            }
            else if (loType.equals(Integer.TYPE))
            {
                for (int i = 0 ; i < liLength ; i++)
                    serialize(Array.getInt(poObject, i));
            }
            else if (loType.equals(Long.TYPE))
            {
                for (int i = 0 ; i < liLength ; i++)
                    serialize(Array.getLong(poObject, i));
            }
            else if (loType.equals(Float.TYPE))
            {
                for (int i = 0 ; i < liLength ; i++)
                    serialize(Array.getFloat(poObject, i));
            }
            else if (loType.equals(Double.TYPE))
            {
                for (int i = 0 ; i < liLength ; i++)
                    serialize(Array.getDouble(poObject, i));
            }
            else if (loType.equals(Character.TYPE))
            {
                for (int i = 0 ; i < liLength ; i++)
                    serialize(Array.getChar(poObject, i));
            }
            else
            {
                for (int i = 0 ; i < liLength ; i++)
                    serialize(Array.get(poObject, i));
            }
            this.coOutput.write(this.cSEndPrefix + "array>");
        }
        else if (poObject instanceof Date)
            serialize((Date) poObject);
        else if (poObject instanceof Throwable)
            serialize((Throwable) poObject);
        else if (poObject instanceof Number)
            this.coOutput.write(this.cSStartPrefix + "num cls='" + poObject.getClass().getName() + "' val='" + poObject
                    .toString() + "'/>");
        else if (poObject instanceof String || poObject instanceof StringBuffer)
            this.coOutput.write(this.cSStartPrefix + "str>" + XMLToolkit.encodeString(poObject.toString()) + this.cSEndPrefix + "str>");
        else
            this.coOutput.write(this.cSStartPrefix + "strobj cls='" + poObject.getClass().getName() + "'>" + XMLToolkit
                    .encodeString(poObject.toString()) + this.cSEndPrefix + "strobj>");
    }

    /**
     * Writes the instant as milliseconds since the epoch taken from getTime, so no time zone is
     * written.
     */
    public void serialize(Date poDate) throws IOException
    {
        if (poDate == null)
            this.coOutput.write(this.cSStartPrefix + "null/>");
        else
            this.coOutput.write(this.cSStartPrefix + "date val='" + poDate.getTime() + "'/>");
    }

    public void serialize(Collection<?> poCollection) throws IOException
    {
        if (poCollection == null)
            this.coOutput.write(this.cSStartPrefix + "null/>");
        else
        {
            this.coOutput.write(this.cSStartPrefix + "coll cls='" + poCollection.getClass().getName() + "'>");
            // RandomAccess collections are cast to List and read by index, with the size taken
            // once; all others go through the iterator. In both cases items appear in the
            // collection's own index or iteration order.
            if (poCollection instanceof RandomAccess)
            {
                List<?> loList = (List<?>) poCollection;
                for (int i = 0, liNbElts = loList.size() ; i < liNbElts ; i++)
                    serialize(loList.get(i));
            }
            else
            {
                Iterator<?> loIt = poCollection.iterator();
                while (loIt.hasNext())
                    serialize(loIt.next());
            }
            this.coOutput.write(this.cSEndPrefix + "coll>");
        }
    }

    public void serialize(Map<?, ?> poMap) throws IOException
    {
        if (poMap != null)
        {
            this.coOutput.write(this.cSStartPrefix + "map cls='" + poMap.getClass().getName() + "'>");
            // Each entry becomes pair, key and val wrappers around the recursively written key and
            // value, in entrySet iteration order. A null key or value becomes a null element
            // inside its wrapper. For example, a HashMap {a=1} gives <map
            // cls='java.util.HashMap'><pair><key><str>a</str></key><val><num
            // cls='java.lang.Integer' val='1'/></val></pair></map>.
            for (Iterator<?> loIt = poMap.entrySet().iterator() ; loIt.hasNext();)
            {
                Map.Entry<?, ?> loEntry = (Map.Entry<?, ?>) loIt.next();
                this.coOutput.write(this.cSStartPrefix + "pair>" + this.cSStartPrefix + "key>");
                serialize(loEntry.getKey());
                this.coOutput.write(this.cSEndPrefix + "key>" + this.cSStartPrefix + "val>");
                serialize(loEntry.getValue());
                this.coOutput.write(this.cSEndPrefix + "val>" + this.cSEndPrefix + "pair>");
            }
            this.coOutput.write(this.cSEndPrefix + "map>");
        }
        else
            this.coOutput.write(this.cSStartPrefix + "null/>");
    }

    /**
     * Expects a non-null throwable, since serialize(Object) catches null before dispatching here.
     * The type attribute is named class here, unlike cls in every other element.
     */
    public void serialize(Throwable poThrowable) throws IOException
    {
        if (poThrowable instanceof RawXMLSerializable)
            serialize((RawXMLSerializable) poThrowable);
        else
        {
            // The opening tag is left with its last attribute quote open so that msg can be
            // appended. Whichever of "'/>" or "'>" follows then closes that quote. For example, an
            // exception with the message "x<y" begins <throw
            // class='java.lang.IllegalStateException' msg='x&lt;y'.
            this.coOutput.write(this.cSStartPrefix + "throw class='" + poThrowable.getClass().getName());
            if (poThrowable.getMessage() != null)
                this.coOutput.write("' msg='" + XMLToolkit.encodeString(poThrowable.getMessage()));
            
            StackTraceElement[] laoCallStack = poThrowable.getStackTrace();
            // The element is self-closing only when there is neither a stack nor a cause.
            // Otherwise the cause is nested first, through this same overload, so a chain of
            // causes becomes nested throw elements, and the stack follows.
            if (laoCallStack.length == 0 && poThrowable.getCause() == null)
                this.coOutput.write("'/>");
            else
            {
                this.coOutput.write("'>");
                if (poThrowable.getCause() != null)
                    serialize(poThrowable.getCause());
                if (laoCallStack.length > 0)
                {
                    // One buffer is reset with setLength(0) and reused for every frame. A line is
                    // written only when it is non-negative, because StackTraceElement uses
                    // negative numbers for unknown or native lines. Only the method name goes
                    // through encodeString; file and class names are written as they are.
                    StringBuffer lSBuffer = new StringBuffer();
                    this.coOutput.write(this.cSStartPrefix + "stack>");
                    for (int i = 0 ; i < laoCallStack.length ; i++)
                    {
                        StackTraceElement loTrace = laoCallStack[i];
                        lSBuffer.setLength(0);
                        lSBuffer.append(this.cSStartPrefix).append("throw-frame native='").append(loTrace.isNativeMethod())
                                .append("'");
                        if (loTrace.getFileName() != null)
                            lSBuffer.append(" file='").append(loTrace.getFileName()).append('\'');
                        if (loTrace.getLineNumber() >= 0)
                            lSBuffer.append(" line='").append(loTrace.getLineNumber()).append('\'');
                        if (loTrace.getClassName() != null)
                            lSBuffer.append(" class='").append(loTrace.getClassName()).append('\'');
                        if (loTrace.getMethodName() != null)
                            lSBuffer.append(" method='").append(XMLToolkit.encodeString(loTrace.getMethodName())).append('\'');
                        lSBuffer.append("/>");
                        this.coOutput.write(lSBuffer.toString());
                    }
                    this.coOutput.write(this.cSEndPrefix + "stack>");
                }
                this.coOutput.write(this.cSEndPrefix + "throw>");
            }
        }
    }

    /**
     * Wraps the fields in an obj element naming the runtime class. The field walk starts at that
     * class and continues through its superclasses.
     */
    private void serialize(XMLSerializable poStruct) throws IOException
    {
        if (poStruct == null)
            this.coOutput.write(this.cSStartPrefix + "null/>");
        else
        {
            Class<?> loObjClass = poStruct.getClass();
            this.coOutput.write(this.cSStartPrefix + "obj cls='" + loObjClass.getName() + "'>");
            serialize(loObjClass, poStruct);
            this.coOutput.write(this.cSEndPrefix + "obj>");
        }
    }
    
    /**
     * Hands the shared Writer to toXML, which writes the element's content directly between the
     * raw tags; nothing it writes is escaped or checked here.
     */
    private void serialize(RawXMLSerializable poStruct) throws IOException
    {
        if (poStruct == null)
            this.coOutput.write(this.cSStartPrefix + "null/>");
        else
        {
            this.coOutput.write(this.cSStartPrefix + "raw cls='" + poStruct.getClass().getName() + "'>");
            poStruct.toXML(this.coOutput);
            this.coOutput.write(this.cSEndPrefix + "raw>");
        }
    }
    
    /**
     * Runs once per class in the hierarchy and recurses to the superclass after its own fields.
     * Subclass fields therefore come first, and the walk ends after Object, whose superclass is
     * null. A field hidden by a subclass field of the same name is written once for each declaring
     * class, under that same name.
     */
    private void serialize(Class<?> poClass, XMLSerializable poStruct) throws IOException
    {
        try
        {
            Field[] laoFields = poClass.getDeclaredFields();
            AccessibleObject.setAccessible(laoFields, true);
            // Walks the declared-field array from the last index down to the first.
            for (int i = laoFields.length ; i-- > 0 ;)
            {
                // Fields whose names begin with class$ are skipped.
                if (laoFields[i].getName().startsWith("class$"))
                    continue;

                // Static fields that are not final pass these tests and are written like instance
                // fields.
                int liModifiers = laoFields[i].getModifiers();
                if (Modifier.isTransient(liModifiers))
                    continue;
                else if (Modifier.isFinal(liModifiers) && Modifier.isStatic(liModifiers))
                    continue; // constant
                else if (Modifier.isVolatile(liModifiers))
                    continue; // volatile fields are not serialized
                    
                Class<?> loType = laoFields[i].getType();
                if (loType.isPrimitive())
                {
                    // In optimized mode a false boolean field produces no fld element at all.
                    if ("boolean".equals(loType.getName()))
                    {
                        boolean lbValue = laoFields[i].getBoolean(poStruct);
                        if (!this.cbNotOptimized && !lbValue)
                            continue;
                        this.coOutput.write(this.cSStartPrefix + "fld name='" + laoFields[i].getName() + "'>" + this.cSStartPrefix + "bool val='" +
                                            lbValue + "'/>" + this.cSEndPrefix + "fld>");
                    }
                    else
                    {
                        // Field.get boxes the value into its wrapper, which is matched against
                        // coDefaults. The element name is the primitive type name, so an int field
                        // n holding 7 becomes <fld name='n'><int val='7'/></fld>, the same form
                        // serialize(int) produces. The value text is encoded so that a char field
                        // holding '<' stays well formed.
                        Object loValue = laoFields[i].get(poStruct);
                        if (!this.cbNotOptimized && coDefaults.contains(loValue))
                            continue;
                        this.coOutput.write(this.cSStartPrefix + "fld name='" + laoFields[i].getName() + "'>" + this.cSStartPrefix + loType
                                .getName() + " val='" + XMLToolkit.encodeString(loValue.toString()) + "'/>" + this.cSEndPrefix + "fld>");
                    }
                }
                else
                {
                    Object loValue = laoFields[i].get(poStruct);
                    // Null references are skipped rather than written as null elements, in both
                    // modes.
                    if (loValue != null)
                    {
                        this.coOutput.write(this.cSStartPrefix + "fld name='" + laoFields[i].getName() + "'>");
                        serialize(laoFields[i].get(poStruct));
                        this.coOutput.write(this.cSEndPrefix + "fld>");
                    }
                }
            }
        }
        catch (IllegalAccessException loEx)
        {
            // should not occur, setAccessible has been called
        }
        // If an IllegalAccessException were thrown, the remaining fields of this class would be
        // dropped. The superclass is still visited, because this step lies outside the try.
        Class<?> loClass = poClass.getSuperclass();
        if (loClass != null)
            serialize(loClass, poStruct);
    }

    /**
     * Written verbatim with no escaping and no namespace prefix, so the caller must supply
     * well-formed markup.
     */
    public void serializeRaw(String pSXML) throws IOException
    {
        this.coOutput.write(pSXML);
    }
    
    public void serializeRaw(StringBuffer pSXML) throws IOException
    {
        this.coOutput.write(pSXML.toString());
    }
    
    /**
     * Every byte[] that reaches serialize(Object) ends here, so byte arrays never use the array
     * element form.
     */
    public void serializeBinary(byte[] payBytes) throws IOException
    {
        this.coOutput.write(this.cSStartPrefix + "binary encoding='Base64'>" + new String(Base64.encodeBytes(payBytes)) + this.cSEndPrefix +
                            "binary>");
    }
}
