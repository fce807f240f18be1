package com.brasanix.vcore.xml;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.Writer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.RandomAccess;

/**
 *
 * <div>Title      : XMLObjectNIOSerializer</div>
 * <div>Description: Implements serialization of structures as an XML code
 * written into an NIO character buffer. Data that does not fit in the
 * buffer is kept as directives and written by later fill operations.</div>
 *
 */
public class XMLObjectNIOSerializer implements XMLObjectSerializer {

    /** Start prefix of an element */
    private final String cSStartPrefix;
    /** ENd prefix of an element */
    final String cSEndPrefix;
    /** Is this object NOT optimized ? */
    private boolean cbNotOptimized;
    /** Output buffer */
    CharBuffer coOutput;
    /** Trigger for a buffer fill operation */
    private int ciFillTrigger;
    /** Directives buffer */
    final LinkedList<Object> coDirectivesBuffer;
    /** Index of a directive */
    int ciDirectiveIndex;


    /**
     * <div>Title      : XMLObjectNIOSerializer</div>
     * <div>Description: Standard constructor</div>
     * @param pSNamespace Namespace prefix of the elements
     */
    public XMLObjectNIOSerializer(String pSNamespace) {
        // Initialize namespaces
        if ((pSNamespace == null) || "".equals(pSNamespace)) {
            // Initialize starting prefixes
            this.cSStartPrefix = "<";
            // A null or empty namespace gives unprefixed tags such as "<int val='1'/>" and
            // "</coll>".
            this.cSEndPrefix = "</";
        } else {
            // Initialize starting prefixes
            this.cSStartPrefix = new StringBuilder("<").append(pSNamespace).append(':').toString();
            // A namespace "ns" gives the prefixes "<ns:" and "</ns:", so every tag written by this
            // class carries it.
            this.cSEndPrefix = new StringBuilder("</").append(pSNamespace).append(':').toString();
        }
        // Enables optimization by default
        this.cbNotOptimized = false;
        // Directives buffer
        this.coDirectivesBuffer = new LinkedList<Object>();
        // Current directive index
        this.ciDirectiveIndex = -1;
    }

    /**
     * Optimizes the serialization of the object.
     * @param pbOptimize is the serialization to be optimized ?
     */
    public void setOptimized(boolean pbOptimize) {
        // The flag is stored inverted, so a new instance reports optimized until this is called
        // with false.
        this.cbNotOptimized = !pbOptimize;
    }

    /**
     * Is the serializer optimized ?
     * @return the optimization status of the serializer.
     */
    public boolean isOptimized() {
        return !this.cbNotOptimized;
    }

    /**
     * Sets the output buffer.
     * @param poBuffer Output buffer
     */
    public void setOutput(CharBuffer poBuffer) {
        this.coOutput = poBuffer;
        // Directives are replayed only when more than half the buffer is free: a capacity of 512
        // gives a trigger of 256. This must run before any serialize call, because those read the
        // buffer's remaining space.
        this.ciFillTrigger = this.coOutput.capacity()/2;
    }

    /**
     * Gets the output buffer.
     * @return Output buffer.
     */
    public CharBuffer getOutput() {
        return this.coOutput;
    }

    /**
     * Fills the buffer with available data, if required.
     * @throws IOException if an I/O error occurred.
     */
    public void fillBuffer() throws IOException {
        // Below the trigger this returns at once and leaves the queue untouched. Otherwise
        // directives run from the head until the buffer is full or the queue is empty. Each
        // directive removes itself once finished and may push new ones in front of itself.
        if (this.coOutput.remaining() > this.ciFillTrigger) {
            while(this.coOutput.hasRemaining() && !this.coDirectivesBuffer.isEmpty()) {
                ((BufferDirective)this.coDirectivesBuffer.getFirst()).fillBuffer();
            }
        }
    }

    /**
     * Checks if the serializer is flushed i.e it's directives buffer is empty.
     * @return True if the buffer is flushed, i.e. if all the directives have
     * been performed. False otherwise.
     */
    public boolean isFlushed() {
        // A true result means every pending piece has reached the buffer; draining the buffer is
        // still up to the caller.
        return this.coDirectivesBuffer.isEmpty();
    }

    /**
     * Serializes an XML header.
     * @throws IOException if an I/O error occurred.
     */
    public void serializeXMLHeader() throws IOException {
        // The default header declares ISO-8859-1. The charset name is written as given and is not
        // checked.
        this.serializeXMLHeader("ISO-8859-1");
    }

    /**
     * Serializes an XML header.
     * @param pSCharset Charset to use
     * @throws IOException if an I/O error occurred.
     */
    public void serializeXMLHeader(String pSCharset) throws IOException {
        this.trySerialize(new StringBuilder("<?xml version='1.0' encoding='")
                .append(pSCharset)
                .append("'?>").toString());
    }

    /**
     * Serializes a raw xml string.
     * @param pSXML xml code
     * @throws IOException if an I/O error occurred.
     */
    public void serializeRaw(String pSXML) throws IOException {
        this.trySerialize(pSXML);
    }

    /**
     * Serializes a raw xml string.
     * @param pSXML xml code
     * @throws IOException if an I/O error occurred.
     */
    public void serializeRaw(StringBuffer pSXML) throws IOException {
        this.serializeRaw(pSXML.toString());
    }

    /**
     * Serializes a boolean.
     * @param pbValue Boolean
     * @throws IOException if an I/O error occurred.
     */
    public void serialize(boolean pbValue) throws IOException {
        this.trySerialize(new StringBuilder(this.cSStartPrefix).append("bool val='")
                .append(pbValue).append("'/>").toString());
    }

    /**
     * Serializes a signed byte.
     * @param pyValue Signed byte
     * @throws IOException if an I/O error occurred.
     */
    public void serialize(byte pyValue) throws IOException {
        this.trySerialize(new StringBuilder(this.cSStartPrefix).append("byte val='")
                .append(pyValue).append("'/>").toString());
    }

    /**
     * Serializes a 16 bits signed integer.
     * @param psValue Short
     * @throws IOException if an I/O error occurred.
     */
    public void serialize(short psValue) throws IOException {
        this.trySerialize(new StringBuilder(this.cSStartPrefix).append("short val='")
                .append(psValue).append("'/>").toString());
    }

    /**
     * Serializes a 32 bits signed integer.
     * @param piValue Signed integer
     * @throws IOException if an I/O error occurred.
     */
    public void serialize(int piValue) throws IOException {
        this.trySerialize(new StringBuilder(this.cSStartPrefix).append("int val='")
                .append(piValue).append("'/>").toString());
    }

    /**
     * Serializes a 64 bit signed integer.
     * @param plValue Signed long
     * @throws IOException if an I/O error occurred.
     */
    public void serialize(long plValue) throws IOException {
        this.trySerialize(new StringBuilder(this.cSStartPrefix).append("long val='")
                .append(plValue).append("'/>").toString());
    }

    /**
     * Serializes a 32 bit float.
     * @param pfValue Float value
     * @throws IOException if an I/O error occurred.
     */
    public void serialize(float pfValue) throws IOException {
        this.trySerialize(new StringBuilder(this.cSStartPrefix).append("float val='")
                .append(pfValue).append("'/>").toString());
    }

    /**
     * Serializes a 64 bit float.
     * @param pdValue Double value
     * @throws IOException if an I/O error occurred.
     */
    public void serialize(double pdValue) throws IOException {
        this.trySerialize(new StringBuilder(this.cSStartPrefix).append("double val='")
                .append(pdValue).append("'/>").toString());
    }

    /**
     * Serializes a character.
     * @param pcValue Character
     * @throws IOException if an I/O error occurred.
     */
    public void serialize(char pcValue) throws IOException {
        this.trySerialize(new StringBuilder(this.cSStartPrefix).append("char val='")
                .append(XMLToolkit.encodeString(String.valueOf(pcValue))).append("'/>").toString());
    }
    
    /**
     * Serializes a generic object.
     * @param poObject Any object
     * @throws IOException if an I/O error occurred.
     */
    @SuppressWarnings("unchecked")
    public void serialize(Object poObject) throws IOException {
        // A null object becomes an empty null element, the same form used for a null Date or a
        // null Collection.
        if (poObject == null) {
            this.trySerialize(new StringBuilder(this.cSStartPrefix)
                    .append("null/>").toString());
        } else if (poObject instanceof Collection) {
            Collection<Object> loCollection = (Collection<Object>) poObject;
            this.serialize(loCollection);
        } else if (poObject instanceof Map) {
            Map<Object,Object> loMap = (Map<Object,Object>) poObject;
            this.serialize(loMap);
        } else if (poObject instanceof Date) {
            this.serialize((Date) poObject);
        } else if (poObject instanceof Throwable) {
            this.serialize((Throwable) poObject);
        } else if (poObject instanceof Number) {
            // Numbers record their concrete class name with the value, e.g. a Long 7 gives <num
            // cls='java.lang.Long' val='7'/>.
            this.trySerialize(new StringBuilder(this.cSStartPrefix).append("num cls='")
                    .append(poObject.getClass().getName()).append("' val='")
                    .append(poObject.toString()).append("'/>").toString());
        } else {    // Other types
            // Any other object is written as its toString() text, escaped by
            // XMLToolkit.encodeString, inside a str element.
            this.trySerialize(new StringBuilder(this.cSStartPrefix).append("str>")
                    .append(XMLToolkit.encodeString(poObject.toString())).append(this.cSEndPrefix)
                    .append("str>").toString());
        }
    }

    /**
     * Serializes a date.
     * @param poDate Date
     * @throws IOException if an I/O error occurred.
     */
    public void serialize(Date poDate) throws IOException {
        // Tests if date is null
        if (poDate == null) {
            this.trySerialize(new StringBuilder(this.cSStartPrefix)
                    .append("null/>").toString());
        } else {
            // Dates are written as milliseconds since the epoch, not as formatted text.
            this.trySerialize(new StringBuilder(this.cSStartPrefix).append("date val='")
                    .append(poDate.getTime()).append("'/>").toString());
        }
    }

    /**
     * Serializes a binary chunk
     * @param payBytes binary data
     * @throws Exception if an error occured
     */
    public void serializeBinary(final byte[] payBytes) throws Exception {
        // TODO : Add implementation
    }

    /**
     * Serializes a collection of objects.
     * @param poCollection Object collection
     * @throws IOException if an I/O error occurred.
     */
    public void serialize(Collection<?> poCollection) throws IOException {
        this.trySerialize(poCollection);
    }

    /**
     * Serializes a map.
     * @param poMap Map
     * @throws IOException if an I/O error occurred.
     */
    public void serialize(Map<?, ?> poMap) throws IOException {
        // TODO : Add implementation
    }

    /**
     * Serializes an exception, ie a stack trace.
     * @param poThrowable Exception
     * @throws IOException if an I/O error occurred.
     */
    public void serialize(Throwable poThrowable) throws IOException {
        // TODO : Add implementation
    }
    
    /**
     * Tries to serialize the string. If there is enough room in the buffer
     * for this string, it will be entierely written. Else, only a part of
     * the string wil be serialized and a new directive will be created to
     * serialize the rest of the string. 
     * @param pSXML String to serialize
     * @return <code>true</code> if all the string has  been serialized,
     * false if only a part was written and a directive was added.
     * @throws IOException if an I/O error occurred.
     */
    boolean trySerialize(String pSXML) throws IOException {
        int liRemains;
        int liLength;
        // Gets the number of remaining characters
        liRemains = this.coOutput.remaining();
        // A false result means part of the string was deferred. Callers detect this by the result
        // or by a change in the directive count.
        liLength = pSXML.length();
        if (liRemains >= liLength) {
            // Puts all the string and returns true
            this.coOutput.put(pSXML, 0, liLength);
            return true;
        }
        // Else outputs a part of it.
        if (liRemains > 0) {
            // With 10 chars free and a 25-char string, chars 0 to 9 are written now and the
            // directive starts at index 10 with the other 15.
            this.coOutput.put(pSXML, 0, liRemains);
        }
        // Queues the rest of the string as a directive
        if (this.ciDirectiveIndex == -1) {
            // Outside a directive's fill the index is -1, so leftovers queue at the tail and keep
            // the order of the calls.
            this.coDirectivesBuffer.addLast(new StringBufferDirective(pSXML, liRemains));
        } else {
            // Inside a fill, the leftover goes to the head, ahead of the running directive, so it
            // is written before that directive continues. The index then moves to 1 so further
            // directives queue right behind it.
            this.coDirectivesBuffer.addFirst(new StringBufferDirective(pSXML, liRemains));
            this.ciDirectiveIndex = 1;
        }
        // Returns false
        return false;
    }
    
    /**
     * Tries to serialize the collection. If there is enough room in
     * the buffer for the whole collection, it will be written.
     * @param poCollection Collection to write
     * @return True if the object was serialized, false otherwise
     * @throws IOException if an I/O error occurred.
     */
    boolean trySerialize(Collection<?> poCollection) throws IOException {
        BufferDirective loNextDirective;
        if (poCollection == null) {
            // A null collection is written as a null element with no closing tag.
            return this.trySerialize(new StringBuilder(this.cSStartPrefix).append("null/>").toString());
        }
        // If even the opening tag does not fit, no element is written now and the whole body is
        // deferred to a directive queued after the rest of the opening tag.
        if (!this.trySerialize(new StringBuilder(this.cSStartPrefix).append("coll cls='")
                    .append(poCollection.getClass().getName()).append("'>").toString())) {
            // Creates a directive
            if (poCollection.size() > 0) {
                // A RandomAccess body resumes by index from -1, because each fill pre-increments
                // and the first fill therefore writes element 0. An empty collection only queues
                // its closing tag.
                if (poCollection instanceof RandomAccess) {
                    // Lists are fast splittabled so we use a list directive to write them
                    loNextDirective = new ListBufferDirective((List<?>) poCollection, -1);
                } else {
                    // We do not have any other choice than iterators 
                    loNextDirective = new IteratorBufferDirective(poCollection.iterator());
                }
            } else {
                // Writes directive
                loNextDirective = new StringBufferDirective(new StringBuilder(this.cSEndPrefix)
                        .append("coll>").toString(), 0);
            }
            // Adds directive to the stack
            if (this.ciDirectiveIndex == -1) {
                // At top level the leftover opening tag and this directive both go to the tail, in
                // that order.
                this.coDirectivesBuffer.addLast(loNextDirective);
            } else {
                // The post-increment keeps this directive behind the leftover opening tag and lets
                // the next directive of the same fill go behind this one.
                this.coDirectivesBuffer.add(this.ciDirectiveIndex++, loNextDirective);
            }
            return false;
        } else {
            // Declares variables
            int liDirectives = this.coDirectivesBuffer.size();
            // Iterates through the collection
            if (poCollection instanceof RandomAccess) {
                // Tries to parse the list directly
                List<?> loList = (List<?>) poCollection;
                // Elements are written directly while they fit. The closing tag is written only if
                // every element fitted.
                for(int i = 0, liNbElts = loList.size(); i < liNbElts; i++) {
                    this.serialize(loList.get(i));
                    // A new directive since the snapshot means the buffer filled while element i
                    // was being written.
                    if (liDirectives != this.coDirectivesBuffer.size()) {
                        // Appends the directive
                        if (this.ciDirectiveIndex == -1) {
                            // The base is i, so the first fill writes element i+1; the rest of
                            // element i is already queued ahead of this directive.
                            this.coDirectivesBuffer.addLast(new ListBufferDirective(loList, i));
                        } else {
                            this.coDirectivesBuffer.add(this.ciDirectiveIndex++, new ListBufferDirective(loList, i));
                        }
                        return false;
                    }
                }
            } else {
                // Iterates through the collection to create the directive
                Iterator<?> loIt;
                loIt = poCollection.iterator();
                while(loIt.hasNext()) {
                    // next() has already moved past the element that spilled, so the directive
                    // resumes with the following one.
                    this.serialize(loIt.next());
                    if (liDirectives != this.coDirectivesBuffer.size()) {
                        // Appends the directive
                        if (this.ciDirectiveIndex == -1) {
                            this.coDirectivesBuffer.addLast(new IteratorBufferDirective(loIt));
                        } else {
                            this.coDirectivesBuffer.add(this.ciDirectiveIndex++, new IteratorBufferDirective(loIt));
                        }
                        return false;
                    }
                }
            }
            // Writes the end
            return this.trySerialize(new StringBuilder(this.cSEndPrefix).append("coll>").toString());
        }
    }
    
    /**
     * <p>Title       : BufferDirective</p>
     * <p>Description : Represents a directive to perform when the buffer is
     * available for writing</p>
     *
     */
    public interface BufferDirective {

        /**
         * Fills the buffer according to a specific directive
         * @throws IOException if an I/O error occurred.
         */
        public void fillBuffer() throws IOException;
    }

    /**
     * <p>Title       : StringBufferDirective</p>
     * <p>Description : A directive used to write a string</p>
     *
     */
    public class StringBufferDirective implements BufferDirective {

        /** String to write */
        private final String cSString;
        /** Length of the string */
        private final int ciLength;
        /** Start index of the string */
        private int ciStartIndex;


        /**
         * <p>Title       : </p>
         * <p>Description : Standard constructor</p>
         * @param pSString String to write
         * @param piStartIndex Start index of the string
         */
        public StringBufferDirective(String pSString, int piStartIndex) {
            this.cSString = pSString;
            this.ciLength = this.cSString.length();
            // ciStartIndex is the first character not yet written, and it only grows.
            this.ciStartIndex = piStartIndex;
        }

        /**
         * Fills the buffer according to a specific directive
         * @throws IOException if an I/O error occurred.
         */
        public void fillBuffer() throws IOException {
            // CharBuffer.put(String, start, end) takes an exclusive end index, not a count. A
            // 25-char string at start 10 with 8 chars free writes chars 10 to 17 and moves start
            // to 18.
            int liRemains = XMLObjectNIOSerializer.this.coOutput.remaining();
            // This removes the queue head, so it must be the head when called. With no room left
            // nothing changes and the directive stays queued.
            if (liRemains >= (this.ciLength-this.ciStartIndex)) {
                // Puts the end of th string
                XMLObjectNIOSerializer.this.coOutput.put(this.cSString, this.ciStartIndex, this.ciLength);
                // Removes the directive
                XMLObjectNIOSerializer.this.coDirectivesBuffer.removeFirst();
            } else if (liRemains > 0) {
                // Writes the amount of characters that can be written
                XMLObjectNIOSerializer.this.coOutput.put(this.cSString, this.ciStartIndex, this.ciStartIndex+liRemains);
                // Updates start index
                this.ciStartIndex = this.ciStartIndex + liRemains;
            }
        }

        /** {@inheritDoc} */
        @Override
        public String toString() {
            return new StringBuilder(super.toString()).append(" [\"").append(this.cSString)
                    .append("\",").append(this.ciStartIndex).append("]").toString();
        }
    }

    /**
     * <p>Title       : ListBufferDirective</p>
     * <p>Description : A directive used to serialize contents of a list. It can only be used with
     * a <code>java.util.RandomAccess</code> or <code>List</code>.</p>
     *
     */
    public class ListBufferDirective implements BufferDirective {

        /** Collection to write */
        private final List<?> coCollection;
        /** Base index*/
        private int ciBaseIndex;


        /**
         * <p>Title       : </p>
         * <p>Description : Standard constructor</p>
         * @param poCollection Collection to write
         * @param piBaseIndex Start base
         */
        public ListBufferDirective(List<?> poCollection, int piBaseIndex) {
            // ciBaseIndex is the last element already handed to serialize; -1 means none yet.
            this.ciBaseIndex = piBaseIndex;
            this.coCollection = poCollection;
        }

        /**
         * Fills the buffer according to a specific directive
         * @throws IOException if an I/O error occurred.
         */
        public void fillBuffer() throws IOException {
            // Past the end, the directive removes itself before it writes the closing tag.
            if ((++this.ciBaseIndex) >= this.coCollection.size()) {
                // Removes the directive
                XMLObjectNIOSerializer.this.coDirectivesBuffer.removeFirst();
                // Serializes the end of the collection
                XMLObjectNIOSerializer.this.ciDirectiveIndex = 0;
                XMLObjectNIOSerializer.this.trySerialize(new StringBuilder(XMLObjectNIOSerializer.this.cSEndPrefix).append("coll>").toString());
                XMLObjectNIOSerializer.this.ciDirectiveIndex = -1;
            } else {
                // Serializes the object
                XMLObjectNIOSerializer.this.ciDirectiveIndex = 0;
                // Index 0 puts any directive created while writing this element at the head, in
                // front of this one, so the element is completed before the next starts. The reset
                // to -1 returns later calls to tail order.
                XMLObjectNIOSerializer.this.serialize(this.coCollection.get(this.ciBaseIndex));
                // Resets index
                XMLObjectNIOSerializer.this.ciDirectiveIndex = -1;
            }
        }

        /** {@inheritDoc} */
        @Override
        public String toString() {
            return new StringBuilder(super.toString()).append(" [").append(this.ciBaseIndex)
                    .append(" / ").append(this.coCollection.size()).append("]").toString(); 
        }
    }

    /**
     * <p>Title       : IteratorBufferDirective</p>
     * <p>Description : A directive used to serialize contents of a collection.
     * It should only be used with <code>java.util.Iterator</code> objects.</p>
     *
     */
    public class IteratorBufferDirective implements BufferDirective {

        /** Collection iterator */
        private final Iterator<?> coIterator;


        /**
         * <p>Title       : </p>
         * <p>Description : Standard constructor</p>
         * @param poIterator Iterator 
         */
        public IteratorBufferDirective(Iterator<?> poIterator) {
            this.coIterator = poIterator;
        }

        /**
         * Fills the buffer according to a specific directive
         * @throws IOException if an I/O error occurred.
         */
        public void fillBuffer() throws IOException {
            // Request data from the iterator
            if (this.coIterator.hasNext() == false) {
                // Removes the directive
                XMLObjectNIOSerializer.this.coDirectivesBuffer.removeFirst();
                // Serializes the end of the collection
                XMLObjectNIOSerializer.this.ciDirectiveIndex = 0;
                XMLObjectNIOSerializer.this.trySerialize(new StringBuilder(XMLObjectNIOSerializer.this.cSEndPrefix).append("coll>").toString());
                XMLObjectNIOSerializer.this.ciDirectiveIndex = -1;
            } else {
                // Serializes the object
                XMLObjectNIOSerializer.this.ciDirectiveIndex = 0;
                // The same head-of-queue rule as in ListBufferDirective applies. The iterator
                // itself holds the resume position.
                XMLObjectNIOSerializer.this.serialize(this.coIterator.next());
                // Resets index
                XMLObjectNIOSerializer.this.ciDirectiveIndex = -1;
            }
        }
    }
    
    public static void main(String[] args) {

        int liSize;
        try {
            // A missing or non-numeric first argument falls back to 512 chars.
            liSize = Integer.parseInt(args[0]);
        } catch(Exception leEx) {
            liSize = 512;
        }

        ByteBuffer loWriteBuffer;
        CharBuffer loBuffer;
        // The byte buffer is twice the char buffer: 512 chars give 1024 bytes, which is the size
        // printed.
        loWriteBuffer = ByteBuffer.allocateDirect(liSize*2);
        loBuffer = CharBuffer.allocate(liSize);
        System.out.println(new StringBuilder("Using buffer size : ").append(liSize*2).append(" bytes"));

        List<Object> loList = new ArrayList<Object>();
        loList.add(true);
        loList.add(new Date());
        List<String> loList2 = new ArrayList<String>();
        loList2.add("Ceci est un test");
        loList.add(loList2);
        loList.add(new Integer(5));

        Charset charset = Charset.forName("ISO-8859-1");
        CharsetEncoder encoder = charset.newEncoder();

        
        long llMillis = System.currentTimeMillis();
        try {
            // Creates file channel
            FileChannel loChannel;
            loChannel = new RandomAccessFile(new File("C:\\Temp\\Test.txt"), "rw").getChannel();
            // Each pass encodes and writes one line, then clears both buffers so the next pass
            // starts at position 0.
            for(int i = 0; i < 10000; i++) {
                loBuffer.put("ceci est un test\r\n");
                // flip() limits the buffer to what was just put, so the encoder reads only that
                // line.
                loBuffer.flip();
                encoder.encode(loBuffer, loWriteBuffer, false);
                loWriteBuffer.flip();
                loChannel.write(loWriteBuffer);

                loBuffer.clear();
                loWriteBuffer.clear();
            }

            loChannel.close();

        } catch (IOException leIO) {
            leIO.printStackTrace();
        }

        long llMillis2 = System.currentTimeMillis();

        System.out.println("---------------------------------------------------------");

        long llMillis3 = System.currentTimeMillis();
        try {
            // Creates a buffered writer
            Writer loWriter;
            loWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream("C:\\Temp\\Test2.txt"), charset));
            for(int i = 0; i < 10000; i++) {
                loWriter.write("ceci est un test\r\n");
                // Flushing each line makes every pass reach the file, like the single channel
                // write per pass above.
                loWriter.flush();
            }

            loWriter.close();

        } catch (IOException leIO) {
            leIO.printStackTrace();
        }

        long llMillis4 = System.currentTimeMillis();
        
        System.out.println(new StringBuilder("Results : nio = ").append((llMillis2-llMillis))
                .append(" ms / standard = ").append((llMillis4-llMillis3)).append(" ms").toString());
    }
}
