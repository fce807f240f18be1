/*
 * Turns XML that arrives in byte chunks into SAX ContentHandler events as each chunk comes in, so
 * the whole document never has to be in memory. parse(ByteBuffer) picks a charset from the first
 * bytes through guessCharset, decodes into an internal CharBuffer and hands each decoded run to
 * parse(CharBuffer), which runs a state machine over the chars. That machine first checks the
 * <?xml ... ?> declaration and calls startDocument, then reports text, entities, CDATA sections,
 * start and end tags and attributes, and skips comments and other <! constructs. The state, the
 * pending quote, the current tag and the attribute list live in fields, so a token cut by a chunk
 * boundary is kept in the CharBuffer and finished on a later call. A handler must be set before
 * parsing, and reset starts a new document on the same instance.
 */
package com.brasanix.vcore.xml.parsers;

import com.brasanix.vcore.resources.Resources;
import com.brasanix.vcore.util.Configuration;
import com.brasanix.vcore.xml.sax.Serializer;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.CharBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CoderResult;
import java.nio.charset.UnsupportedCharsetException;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.AttributesImpl;

/**
 * <p/>
 * A SAX-compatible On-The-Fly parser.
 */
public class OnFlySAXParser {
    /**
     * States of the body state machine held in ciDecodingStep. While the declaration is read, the
     * same field holds header steps 1 to 8, so the value 1 of DECODING_CONTEXT_TAG, set by reset,
     * also means "expect '<'" in header mode.
     */
    private static final int DECODING_CONTEXT_TEXT = 0;
    private static final int DECODING_CONTEXT_TAG = 1;
    private static final int DECODING_CONTEXT_ATTRIBUTES = 2;
    private static final int DECODING_CONTEXT_ENTITY = 5;
    private static final int DECODING_CONTEXT_CDATA = 6;
    /**
     * Reading an element name right after '<'; the name ends at whitespace, '/' or '>'.
     */
    private static final int DECODING_CONTEXT_START_TAG = 30;
    /**
     * Reading the name of a closing tag, from after "</" up to '>'.
     */
    private static final int DECODING_CONTEXT_END_TAG = 20;
    private static final int DECODING_CONTEXT_TRAILING_REDUCT_TAG = 21;
    private static final int DECODING_CONTEXT_TRAILING_REDUCT_TAG_WITH_ATTRIBUTES = 26;
    private static final int DECODING_CONTEXT_ATTRIBUTE_NAME = 23;
    private static final int DECODING_CONTEXT_ATTRIBUTE_QUOTE = 24;
    private static final int DECODING_CONTEXT_ATTRIBUTE_VALUE = 25;
    /**
     * Skipping a <! construct that is neither a comment nor CDATA up to the next '>'; its text is
     * not reported.
     */
    private static final int DECODING_CONTEXT_IGNORE = 27;
    private static final int DECODING_CONTEXT_DIRECTIVE = 28;
    private static final int DECODING_CONTEXT_COMMENT = 29;
    /**
     * After "<!-", waiting for the second '-' of a comment opener.
     */
    private static final int DECODING_CONTEXT_COMMENT_HEADER = 31;

    /**
     * Entity names known in text and attribute values, parallel to cacEntitiesChars: the name at
     * index j stands for the char at index j, so "lt" at index 3 gives '<'.
     */
    private static final String[] caSEntities = {"apos", "quot", "gt", "lt", "amp"};
    private static final char[] cacEntitiesChars = {'\'', '"', '>', '<', '&'};

    /**
     * Chars that must follow "<![" for a CDATA section to open; any mismatch sends the construct
     * to DECODING_CONTEXT_IGNORE.
     */
    private static final char[] cacCdataSignature = {'C', 'D', 'A', 'T', 'A', '['};

    /**
     * Read from configuration, 8192 when unset; the CharBuffer gets half of it in chars, 4096 with
     * the default, and main uses the full value as its byte buffer size.
     */
    private static final int INTERNAL_BUFFER_SIZE = Configuration.getInt("/xml/fragment-parser/buffer-size", 8192);

    /**
     * Attributes of the start tag being read, filled when each value closes and passed to
     * startElement; on the attribute paths it is cleared once startElement returns or fails, so a
     * handler that keeps the reference sees it emptied.
     */
    private final AttributesImpl coAttributes = new AttributesImpl();

    /**
     * Must be set before the first parse call, since parse(CharBuffer) calls it directly with no
     * null check.
     */
    private ContentHandler coHandler;
    /**
     * Built by parse(ByteBuffer) from the guessed charset and kept across calls; null forces a new
     * guess, which reset(true) does.
     */
    private CharsetDecoder coDecoder;
    /**
     * Decoded chars not yet consumed; after parse(CharBuffer) returns normally it is in write mode
     * with any unfinished token moved to index 0, ready for the next decode.
     */
    private CharBuffer coCharBuffer;

    /**
     * Utilisé pour le moteur de lecture de la partie attributes
     */
    private char ccAttributeQuote;

    /**
     * Current state, kept across calls so parsing resumes exactly where the previous chunk
     * stopped.
     */
    private int ciDecodingStep;

    /**
     * True until the declaration's "?>" has been read and startDocument sent; while true,
     * parse(CharBuffer) runs the header steps first.
     */
    private boolean cbParsingHeader;
    /**
     * Set when startElement of an empty element written with "/>" threw; the next
     * parse(CharBuffer) call then sends the matching endElement for cSCurrentTag before anything
     * else.
     */
    private boolean cbMustEndBeforeContinue;

    /**
     * Name of the element whose attributes or trailing "/>" are still being read, and of the
     * element owed an endElement when cbMustEndBeforeContinue is set.
     */
    private String cSCurrentTag;
    /**
     * Name of the attribute whose value is being read; set at '=' and used when the closing
     * delimiter arrives.
     */
    private String cSCurrentAttributeName;

    /**
     * Builds a new OnFlySAXParser
     */
    public OnFlySAXParser() {
        // Puts the new parser in header mode; no buffers exist yet, so false discards nothing.
        reset(false);
    }

    /**
     * Returns the handler used by this parser
     *
     * @return an XML handler
     */
    public ContentHandler getHandler() {
        return coHandler;
    }

    /**
     * Sets the handler used by this parser
     *
     * @param poHandler an XML handler
     */
    public void setHandler(ContentHandler poHandler) {
        coHandler = poHandler;
    }

    /**
     * Resets the parser to be used with a new document (will force a new XML header)
     *
     * @param pbDiscardBuffers if true all buffers will be discarded
     */
    public void reset(boolean pbDiscardBuffers) {
        // Header step 1: the next decoded char must be the '<' of the declaration.
        ciDecodingStep = DECODING_CONTEXT_TAG;
        // ' ' tells decodeHeaderAttribute(CharBuffer) that no header attribute is half read.
        ccAttributeQuote = ' ';
        // Every document given to this parser must begin with "<?xml", since header mode throws on
        // anything else.
        cbParsingHeader = true;
        // Drops any owed endElement and half-read names left by an aborted document.
        cbMustEndBeforeContinue = false;
        cSCurrentAttributeName = null;
        cSCurrentTag = null;
        // With false the decoder and any chars still buffered are kept; parse(ByteBuffer) then
        // guesses the charset again only if the CharBuffer holds nothing.
        if (pbDiscardBuffers) {
            coCharBuffer = null;
            coDecoder = null;
        }
    }

    /**
     * Parses a byte buffer, the charset being guessed from the XML header (UTF-8 by default)
     *
     * @param poBuffer a byte buffer
     * @throws org.xml.sax.SAXException if an error occurs
     */
    public void parse(ByteBuffer poBuffer) throws SAXException {
        // Consumes bytes from poBuffer and leaves the bytes it could not use there; the caller
        // must keep them, for example with compact, and pass them again with more data. The
        // CharBuffer is made on first use with half the configured size in chars.
        if (coCharBuffer == null) {
            coCharBuffer = CharBuffer.allocate(INTERNAL_BUFFER_SIZE / 2);
        }
        // A charset is guessed only when there is no decoder, or at the very start of a document
        // with nothing decoded yet; once chars are buffered the existing decoder keeps going.
        if ((coDecoder == null) || (cbParsingHeader && (ciDecodingStep == DECODING_CONTEXT_TAG) && (coCharBuffer.position() == 0))) {
            Charset loCharset = guessCharset(poBuffer, Charset.forName("UTF-8"));
            // Too few bytes to decide: guessCharset consumed nothing, so the caller must call
            // again with more bytes.
            if (loCharset == null) {
                return;
            }
            // guessCharset has already stepped past a UTF-8 or little-endian UTF-16 byte order
            // mark, so decoding starts at '<'.
            coDecoder = loCharset.newDecoder();
        }

        CoderResult loResult;
        // Decoding with endOfInput false leaves an incomplete multibyte sequence in poBuffer for
        // the next call. On overflow the CharBuffer was filled, so it is flipped and parsed, which
        // compacts it to make room, and decoding repeats until the input is drained.
        do {
            loResult = coDecoder.decode(poBuffer, coCharBuffer, false);
            coCharBuffer.flip();
            parse(coCharBuffer);
        }
        while (loResult.isOverflow());
    }

    /**
     * Corps du moteur de parsing
     *
     * @param poBuffer the decoded CharBuffer
     * @throws SAXException in case of an error
     */
    public void parse(CharBuffer poBuffer) throws SAXException {
        // Expects poBuffer flipped for reading and, on a normal return, leaves it in write mode:
        // cleared when everything was consumed, or compacted so an unfinished token sits at index
        // 0 for the next call. It reads the backing array, so the buffer must be array-backed.
        final ContentHandler loHandler = coHandler;

        // Header mode: each step consumes what it needs, or saves the rest and returns, so the
        // declaration may span any number of calls.
        if (cbParsingHeader) {
            char lcChar;
            // Loops while a header step is pending; step 8 leaves through the label once "?>" is
            // complete.
            STEMP: while (ciDecodingStep > 0) {
                switch (ciDecodingStep) {
                    case 1:
                        // Nothing left to read, so clear is enough: no partial token has to be
                        // kept.
                        if (poBuffer.remaining() == 0) {
                            poBuffer.clear();
                            return;
                        }
                        // The first decoded char must be '<'.
                        if (poBuffer.get() != '<') {
                            throw new SAXException("'<' expected");
                        }
                        ciDecodingStep++;
                        break;
                    case 2:
                        if (poBuffer.remaining() == 0) {
                            poBuffer.clear();
                            return;
                        }
                        // Then '?' must follow, as in "<?xml".
                        if (poBuffer.get() != '?') {
                            throw new SAXException("'?' expected");
                        }
                        ciDecodingStep++;
                        break;
                    case 3:
                        // All three letters of "xml" must be present at once; with fewer, compact
                        // keeps them for the next call.
                        if (poBuffer.remaining() < 3) {
                            poBuffer.compact();
                            return;
                        }
                        if (poBuffer.get() != 'x') {
                            throw new SAXException("<?xml ... ?> prefix expected");
                        }
                        if (poBuffer.get() != 'm') {
                            throw new SAXException("<?xml ... ?> prefix expected");
                        }
                        if (poBuffer.get() != 'l') {
                            throw new SAXException("<?xml ... ?> prefix expected");
                        }
                        ciDecodingStep++;
                        break;
                    case 4:
                        if (poBuffer.remaining() == 0) {
                            poBuffer.clear();
                            return;
                        }
                        lcChar = poBuffer.get();
                        // '?' starts the closing "?>"; chars up to ' ' are skipped as whitespace;
                        // otherwise the first letter picks version, encoding or standalone, whose
                        // remaining letters decodeHeaderAttribute checks.
                        if (lcChar == '?') {
                            ciDecodingStep = 8;
                        }
                        else if (lcChar > ' ') {
                            if (lcChar == 'v') {
                                ciDecodingStep = 5;
                            }
                            else if (lcChar == 'e') {
                                ciDecodingStep = 6;
                            }
                            else if (lcChar == 's') {
                                ciDecodingStep = 7;
                            }
                            else {
                                throw new SAXException("Invalid attribute");
                            }
                        }
                        break;
                    case 5:
                        // Must be "ersion"
                        if (decodeHeaderAttribute(poBuffer, "ersion")) {
                            // True means the attribute is cut by the chunk end;
                            // decodeHeaderAttribute has already saved the buffer, and
                            // ccAttributeQuote records how far it got.
                            return;
                        }
                        // The version value is discarded; only its syntax is checked.
                        ciDecodingStep = 4;
                        break;
                    case 6:
                        // Must be "encoding"
                        if (decodeHeaderAttribute(poBuffer, "ncoding")) {
                            return;
                        }
                        // The encoding value is discarded here as well, since the decoder was
                        // built from it by guessCharset.
                        ciDecodingStep = 4;
                        break;
                    case 7:
                        // Must be "standalone"
                        if (decodeHeaderAttribute(poBuffer, "tandalone")) {
                            return;
                        }
                        ciDecodingStep = 4;
                        break;
                    case 8:
                        if (poBuffer.remaining() == 0) {
                            poBuffer.clear();
                            return;
                        }
                        // '>' completes "?>"; only then is startDocument sent.
                        if (poBuffer.get() != '>') {
                            throw new SAXException("'>' expected");
                        }
                        // The body state machine takes over in text state, and the rest of this
                        // same buffer is parsed below.
                        ciDecodingStep = DECODING_CONTEXT_TEXT;
                        cbParsingHeader = false;
                        loHandler.startDocument();
                        break STEMP;
                }
            }
        }

        // startElement of an empty element threw in the previous call; its endElement is sent now,
        // before any later content.
        if (cbMustEndBeforeContinue) {
            cbMustEndBeforeContinue = false;
            loHandler.endElement("", cSCurrentTag, cSCurrentTag);
        }

        // Works on the backing array directly; all indexes below are array indexes, and buffer
        // positions are recovered by subtracting liArrayOffset.
        final char[] lacData = poBuffer.array();
        int liArrayOffset = poBuffer.arrayOffset();
        // liArrayStartToken marks the first char of the token or text run not yet reported; a call
        // that ends early compacts the buffer from there.
        int liArrayStartToken = liArrayOffset + poBuffer.position();
        int liArrayLimit = liArrayOffset + poBuffer.limit();

        // 0 - Bufferized data handling
        int i;
        // Inner do-while loops advance i themselves and break on their end char; this for loop
        // then steps past that char.
        for (i = liArrayStartToken; i < liArrayLimit; i++) {
            switch (ciDecodingStep) {
                case DECODING_CONTEXT_TEXT:
                    // Text before '<' goes out in one characters call; for "ab<c" starting at
                    // index 0 that is characters(data, 0, 2).
                    if (lacData[i] == '<') {
                        if (liArrayStartToken != i) {
                            try {
                                loHandler.characters(lacData, liArrayStartToken, i - liArrayStartToken);
                            }
                            catch (SAXException leSAX) {
                                // On a handler failure the '<' is kept at the buffer start and the
                                // state is still text, so a later call reparses from it; the text
                                // before it is not sent again.
                                poBuffer.position(i - liArrayOffset);
                                poBuffer.compact();
                                throw leSAX;
                            }
                            catch (Error leError) {
                                poBuffer.position(i - liArrayOffset);
                                poBuffer.compact();
                                throw leError;
                            }
                            catch (Exception leGeneric) {
                                poBuffer.position(i - liArrayOffset);
                                poBuffer.compact();
                                // characters declares only SAXException, caught above, so any
                                // other Exception reaching here is unchecked and the cast holds.
                                throw (RuntimeException) leGeneric;
                            }
                        }
                        ciDecodingStep = DECODING_CONTEXT_TAG;
                        // The next run starts after the '<', which is also where a tag name
                        // begins.
                        liArrayStartToken = i + 1;
                    }
                    else if (lacData[i] == '&') {
                        if (liArrayStartToken != i) {
                            try {
                                loHandler.characters(lacData, liArrayStartToken, i - liArrayStartToken);
                            }
                            catch (SAXException leSAX) {
                                poBuffer.position(i - liArrayOffset);
                                poBuffer.compact();
                                throw leSAX;
                            }
                            catch (Error leError) {
                                poBuffer.position(i - liArrayOffset);
                                poBuffer.compact();
                                throw leError;
                            }
                            catch (Exception leGeneric) {
                                poBuffer.position(i - liArrayOffset);
                                poBuffer.compact();
                                throw (RuntimeException) leGeneric;
                            }
                        }
                        // The entity name starts after the '&' and ends at ';'.
                        ciDecodingStep = DECODING_CONTEXT_ENTITY;
                        liArrayStartToken = i + 1;
                    }
                    break;
                case DECODING_CONTEXT_TAG:
                    // The char right after '<' picks the token kind: '!' for comments, CDATA and
                    // other directives, '/' for a closing tag, anything else for a start tag.
                    if (lacData[i] == '!') {
                        ciDecodingStep = DECODING_CONTEXT_DIRECTIVE;
                        liArrayStartToken = i + 1;
                    }
                    else if (lacData[i] == '/') {
                        ciDecodingStep = DECODING_CONTEXT_END_TAG;
                        // Skip the '/'
                        liArrayStartToken++;
                    }
                    else {
                        // The char at i is the first of the name; liArrayStartToken already points
                        // at it, and START_TAG reads on from i + 1.
                        ciDecodingStep = DECODING_CONTEXT_START_TAG;
                    }
                    break;
                case DECODING_CONTEXT_END_TAG:
                    do {
                        // Everything between "</" and '>' is taken as the name, so "</a >" reports
                        // "a ".
                        if (lacData[i] == '>') {
                            ciDecodingStep = DECODING_CONTEXT_TEXT;
                            String lSTag = new String(lacData, liArrayStartToken, i - liArrayStartToken);
                            try {
                                loHandler.endElement("", lSTag, lSTag);
                                liArrayStartToken = i + 1;
                            }
                            catch (SAXException leSAX) {
                                // The position is past '>' and the state is already text, so a
                                // retry does not resend this endElement.
                                poBuffer.position(i + 1 - liArrayOffset);
                                poBuffer.compact();
                                throw leSAX;
                            }
                            catch (Error leError) {
                                poBuffer.position(i + 1 - liArrayOffset);
                                poBuffer.compact();
                                throw leError;
                            }
                            catch (Exception leGeneric) {
                                poBuffer.position(i + 1 - liArrayOffset);
                                poBuffer.compact();
                                throw (RuntimeException) leGeneric;
                            }
                            break;
                        }
                        else if (++i == liArrayLimit) {
                            // Token has been broken by the buffer chunk boundary
                            poBuffer.position(liArrayStartToken - liArrayOffset);
                            poBuffer.compact();
                            return;
                        }
                    }
                    while (true);
                    break;
                case DECODING_CONTEXT_ENTITY:
                    do {
                        if (lacData[i] == ';') {
                            // Name between '&' and ';': "&lt;" gives "lt".
                            String lSEntityName = new String(lacData, liArrayStartToken, i - liArrayStartToken);
                            // Searches from the last index down; j ends at -1 when no name
                            // matches.
                            int j = caSEntities.length;
                            while (j-- > 0) {
                                if (caSEntities[j].equals(lSEntityName)) {
                                    // A known entity becomes one char from cacEntitiesChars:
                                    // "&gt;" gives '>'.
                                    loHandler.characters(cacEntitiesChars, j, 1);
                                    break;
                                }
                            }
                            if (j < 0) {
                                // Any other name goes to skippedEntity as the text between '&' and
                                // ';'. This includes numeric references: "&#65;" is reported as
                                // "#65".
                                loHandler.skippedEntity(lSEntityName);
                            }
                            ciDecodingStep = DECODING_CONTEXT_TEXT;
                            // Text resumes after the ';'.
                            liArrayStartToken = i + 1;
                            break;
                        }
                        else if (++i == liArrayLimit) {
                            // Token has been broken by the buffer chunk boundary
                            poBuffer.position(liArrayStartToken - liArrayOffset);
                            poBuffer.compact();
                            return;
                        }
                    }
                    while (true);
                    break;
                case DECODING_CONTEXT_CDATA:
                    // Content starts here: at the char after "[CDATA[", or at the start of a later
                    // chunk.
                    liArrayStartToken = i;
                    do {
                        // A ']' may begin the "]]>" terminator; when the lookahead runs past the
                        // chunk end, the ']' chars are kept for the next call.
                        if (lacData[i] == ']') {
                            if (++i != liArrayLimit) {
                                if (lacData[i] == ']') {
                                    if (++i != liArrayLimit) {
                                        if (lacData[i] == '>') {
                                            // The length leaves out the two ']'; "<![CDATA[]]>"
                                            // gives a characters call of length 0.
                                            loHandler.characters(lacData, liArrayStartToken, i - 2 - liArrayStartToken);
                                            ciDecodingStep = DECODING_CONTEXT_TEXT;
                                            liArrayStartToken = i + 1;
                                            break;
                                        }
                                        // Not the end: the second ']' may still open it, as in "]]]>".
                                        i -= 2;
                                    }
                                    else {
                                        // Token has been broken by the buffer chunk boundary
                                        loHandler.characters(lacData, liArrayStartToken, i - 2 - liArrayStartToken);
                                        // Content before "]]" is sent now and "]]" is kept, so the
                                        // next call can test whether '>' follows.
                                        poBuffer.position(i - 2 - liArrayOffset);
                                        poBuffer.compact();
                                        return;
                                    }
                                }
                            }
                            else {
                                // Token has been broken by the buffer chunk boundary
                                loHandler.characters(lacData, liArrayStartToken, i - 1 - liArrayStartToken);
                                // Only the lone ']' is kept at the buffer start.
                                poBuffer.position(i - 1 - liArrayOffset);
                                poBuffer.compact();
                                return;
                            }
                        }
                        // A long section reaches the handler in several characters calls, one per
                        // chunk, since each chunk's share is sent before the buffer is cleared.
                        if (++i == liArrayLimit) {
                            // Token has been broken by the buffer chunk boundary
                            loHandler.characters(lacData, liArrayStartToken, i - liArrayStartToken);
                            poBuffer.clear();
                            return;
                        }
                    }
                    while (true);
                    break;
                case DECODING_CONTEXT_COMMENT_HEADER:
                    // The first '-' after "<!" was consumed by DIRECTIVE; this char must be the
                    // second.
                    if (lacData[i] != '-') {
                        throw new SAXException(Resources.getString(FragmentXMLParser.class, "syntax_slash"));
                    }
                    ciDecodingStep = DECODING_CONTEXT_COMMENT;
                    liArrayStartToken = i + 1;
                    break;
                case DECODING_CONTEXT_COMMENT:
                    do {
                        if (lacData[i] == '-') {
                            // Three chars are needed to test for "-->"; with fewer left, the '-'
                            // and what follows are kept for the next call.
                            if ((liArrayLimit - i) < 3) {
                                // Token has been broken by the buffer chunk boundary
                                poBuffer.position(i - liArrayOffset);
                                poBuffer.compact();
                                return;
                            }
                            if (lacData[++i] == '-') {
                                if (lacData[++i] == '>') {
                                    ciDecodingStep = DECODING_CONTEXT_TEXT;
                                    liArrayStartToken = i + 1;
                                    break;
                                }
                            }
                        }
                        // Comment text is never reported; at the chunk end it is simply dropped
                        // with clear.
                        if (++i == liArrayLimit) {
                            // Token has been broken by the buffer chunk boundary
                            poBuffer.clear();
                            return;
                        }
                    }
                    while (true);
                    break;
                case DECODING_CONTEXT_DIRECTIVE:
                    // '[' may open "<![CDATA["; each of the next six chars must match
                    // cacCdataSignature in order.
                    if (lacData[i] == '[') {
                        int liSize = cacCdataSignature.length;
                        int j;
                        STEMP: for (j = 0; j < liSize; j++) {
                            // A cut signature keeps everything from the '[' on, and the state
                            // stays DIRECTIVE, so the test restarts from '[' on the next call.
                            if (++i == liArrayLimit) {
                                // Token has been broken by the buffer chunk boundary
                                poBuffer.position(liArrayStartToken - liArrayOffset);
                                poBuffer.compact();
                                return;
                            }
                            if (lacData[i] != cacCdataSignature[j]) {
                                break STEMP;
                            }
                        }
                        // j reaches liSize only when all six chars matched.
                        if (j == liSize) {
                            ciDecodingStep = DECODING_CONTEXT_CDATA;
                            liArrayStartToken = i + 1;
                        }
                        else {
                            // Only CDATA are allowed here...
                            ciDecodingStep = DECODING_CONTEXT_IGNORE;
                        }
                    }
                    else if (lacData[i] == '-') {
                        // Start of "<!--"; the second '-' is checked in COMMENT_HEADER.
                        ciDecodingStep = DECODING_CONTEXT_COMMENT_HEADER;
                        liArrayStartToken = i + 1;
                    }
                    else if (lacData[i] == '>') {
                        // Parser doesn't support <!>
                        ciDecodingStep = DECODING_CONTEXT_TEXT;
                    }
                    else {
                        // Other <! constructs, such as <!DOCTYPE ...>, are skipped up to the next
                        // '>'.
                        ciDecodingStep = DECODING_CONTEXT_IGNORE;
                    }
                    break;
                case DECODING_CONTEXT_IGNORE:
                    do {
                        // Skipped text is not reported, and at the chunk end it is cleared away.
                        if (lacData[i] == '>') {
                            ciDecodingStep = DECODING_CONTEXT_TEXT;
                            liArrayStartToken = i + 1;
                            break;
                        }
                        else if (++i == liArrayLimit) {
                            // Token has been broken by the buffer chunk boundary
                            poBuffer.clear();
                            return;
                        }
                    }
                    while (true);
                    break;
                case DECODING_CONTEXT_START_TAG:
                    do {
                        // The name ends at '/', '>' or whitespace; "<br/>" sets cSCurrentTag to
                        // "br" and then expects '>'.
                        if (lacData[i] == '/') {
                            cSCurrentTag = new String(lacData, liArrayStartToken, i - liArrayStartToken);
                            ciDecodingStep = DECODING_CONTEXT_TRAILING_REDUCT_TAG_WITH_ATTRIBUTES;
                            liArrayStartToken = i + 1;
                            break;
                        }
                        else if (lacData[i] == '>') {
                            // A plain "<p>" gives startElement for "p"; the state changes before
                            // the call, so a retry after a failure starts after the '>'.
                            String lSTag = new String(lacData, liArrayStartToken, i - liArrayStartToken);
                            ciDecodingStep = DECODING_CONTEXT_TEXT;
                            liArrayStartToken = i + 1;
                            try {
                                loHandler.startElement("", lSTag, lSTag, coAttributes);
                            }
                            catch (SAXException leSAX) {
                                poBuffer.position(liArrayStartToken - liArrayOffset);
                                poBuffer.compact();
                                throw leSAX;
                            }
                            catch (Error leError) {
                                poBuffer.position(liArrayStartToken - liArrayOffset);
                                poBuffer.compact();
                                throw leError;
                            }
                            catch (Exception leGeneric) {
                                poBuffer.position(liArrayStartToken - liArrayOffset);
                                poBuffer.compact();
                                throw (RuntimeException) leGeneric;
                            }
                            break;
                        }
                        else if (Character.isWhitespace(lacData[i])) {
                            // Whitespace ends the name; attributes follow and are gathered until
                            // '>' or "/>".
                            cSCurrentTag = new String(lacData, liArrayStartToken, i - liArrayStartToken);
                            ciDecodingStep = DECODING_CONTEXT_ATTRIBUTES;
                            liArrayStartToken = i+1;
                            break;
                        }
                        else if (++i == liArrayLimit) {
                            // Token has been broken by the buffer chunk boundary
                            poBuffer.position(liArrayStartToken - liArrayOffset);
                            poBuffer.compact();
                            return;
                        }
                    }
                    while (true);
                    break;
                case DECODING_CONTEXT_TRAILING_REDUCT_TAG:
                    if (lacData[i] != '>') {
                        throw new SAXException(Resources.getString(FragmentXMLParser.class, "syntax_slash"));
                    }
                    String lSTag = new String(lacData, liArrayStartToken, i - liArrayStartToken - 1); // Substract the '/'
                    ciDecodingStep = DECODING_CONTEXT_TEXT;
                    liArrayStartToken = i + 1;
                    try {
                        loHandler.startElement("", lSTag, lSTag, coAttributes);
                    }
                    catch (SAXException leSAX) {
                        poBuffer.position(liArrayStartToken - liArrayOffset);
                        poBuffer.compact();
                        cSCurrentTag = lSTag;
                        cbMustEndBeforeContinue = true;
                        throw leSAX;
                    }
                    catch (Error leError) {
                        poBuffer.position(liArrayStartToken - liArrayOffset);
                        poBuffer.compact();
                        cSCurrentTag = lSTag;
                        cbMustEndBeforeContinue = true;
                        throw leError;
                    }
                    catch (Exception leGeneric) {
                        poBuffer.position(liArrayStartToken - liArrayOffset);
                        poBuffer.compact();
                        cSCurrentTag = lSTag;
                        cbMustEndBeforeContinue = true;
                        throw (RuntimeException) leGeneric;
                    }
                    finally {
                        coAttributes.clear();
                    }
                    try {
                        loHandler.endElement("", lSTag, lSTag);
                    }
                    catch (SAXException leSAX) {
                        poBuffer.position(liArrayStartToken - liArrayOffset);
                        poBuffer.compact();
                        throw leSAX;
                    }
                    catch (Error leError) {
                        poBuffer.position(liArrayStartToken - liArrayOffset);
                        poBuffer.compact();
                        throw leError;
                    }
                    catch (Exception leGeneric) {
                        poBuffer.position(liArrayStartToken - liArrayOffset);
                        poBuffer.compact();
                        throw (RuntimeException) leGeneric;
                    }
                    break;
                case DECODING_CONTEXT_TRAILING_REDUCT_TAG_WITH_ATTRIBUTES:
                    // After a '/' inside a start tag only '>' may follow.
                    if (lacData[i] != '>') {
                        throw new SAXException(Resources.getString(FragmentXMLParser.class, "syntax_slash"));
                    }
                    // The state is set before the handler calls, so a retry after a failure starts
                    // past the '>'.
                    ciDecodingStep = DECODING_CONTEXT_TEXT;
                    liArrayStartToken = i + 1;
                    try {
                        // cSCurrentTag was set when whitespace or a '/' ended the name in START_TAG.
                        loHandler.startElement("", cSCurrentTag, cSCurrentTag, coAttributes);
                    }
                    catch (SAXException leSAX) {
                        poBuffer.position(liArrayStartToken - liArrayOffset);
                        poBuffer.compact();
                        cbMustEndBeforeContinue = true;
                        throw leSAX;
                    }
                    catch (Error leError) {
                        poBuffer.position(liArrayStartToken - liArrayOffset);
                        poBuffer.compact();
                        cbMustEndBeforeContinue = true;
                        throw leError;
                    }
                    catch (Exception leGeneric) {
                        poBuffer.position(liArrayStartToken - liArrayOffset);
                        poBuffer.compact();
                        cbMustEndBeforeContinue = true;
                        throw (RuntimeException) leGeneric;
                    }
                    finally {
                        // Runs even when startElement fails, so no attribute carries over to the
                        // next element.
                        coAttributes.clear();
                    }
                    try {
                        // An empty element gets endElement right after startElement; "<br/>"
                        // yields both for "br".
                        loHandler.endElement("", cSCurrentTag, cSCurrentTag);
                    }
                    catch (SAXException leSAX) {
                        poBuffer.position(liArrayStartToken - liArrayOffset);
                        poBuffer.compact();
                        throw leSAX;
                    }
                    catch (Error leError) {
                        poBuffer.position(liArrayStartToken - liArrayOffset);
                        poBuffer.compact();
                        throw leError;
                    }
                    catch (Exception leGeneric) {
                        poBuffer.position(liArrayStartToken - liArrayOffset);
                        poBuffer.compact();
                        throw (RuntimeException) leGeneric;
                    }
                    break;
                case DECODING_CONTEXT_ATTRIBUTES:
                    do {
                        // '>' closes a start tag with attributes: every collected attribute goes
                        // into one startElement, then the list is cleared.
                        if (lacData[i] == '>') {
                            ciDecodingStep = DECODING_CONTEXT_TEXT;
                            liArrayStartToken = i + 1;
                            try {
                                loHandler.startElement("", cSCurrentTag, cSCurrentTag, coAttributes);
                            }
                            catch (SAXException leSAX) {
                                poBuffer.position(liArrayStartToken - liArrayOffset);
                                poBuffer.compact();
                                throw leSAX;
                            }
                            catch (Error leError) {
                                poBuffer.position(liArrayStartToken - liArrayOffset);
                                poBuffer.compact();
                                throw leError;
                            }
                            catch (Exception leGeneric) {
                                poBuffer.position(liArrayStartToken - liArrayOffset);
                                poBuffer.compact();
                                throw (RuntimeException) leGeneric;
                            }
                            finally {
                                coAttributes.clear();
                            }
                            break;
                        }
                        else if (lacData[i] == '/') {
                            // '/' means an empty element, whose closing '>' is checked next.
                            ciDecodingStep = DECODING_CONTEXT_TRAILING_REDUCT_TAG_WITH_ATTRIBUTES;
                            liArrayStartToken = i + 1;
                            break;
                        }
                        else if (!Character.isWhitespace(lacData[i])) {
                            // The first non-whitespace char begins an attribute name;
                            // liArrayStartToken points at it so the whole name is read.
                            ciDecodingStep = DECODING_CONTEXT_ATTRIBUTE_NAME;
                            liArrayStartToken = i;
                            break;
                        }
                        else if (++i == liArrayLimit) {
                            // Token has been broken by the buffer chunk boundary
                            poBuffer.position(liArrayStartToken - liArrayOffset);
                            poBuffer.compact();
                            return;
                        }
                    }
                    while (true);
                    break;
                case DECODING_CONTEXT_ATTRIBUTE_NAME:
                    do {
                        // The name runs up to '='; for id="x" that is "id".
                        if (lacData[i] == '=') {
                            cSCurrentAttributeName = new String(lacData, liArrayStartToken, i
                                    - liArrayStartToken);
                            ciDecodingStep = DECODING_CONTEXT_ATTRIBUTE_QUOTE;
                            liArrayStartToken = i + 1;
                            break;
                        }
                        else if (++i == liArrayLimit) {
                            // Token has been broken by the buffer chunk boundary
                            poBuffer.position(liArrayStartToken - liArrayOffset);
                            poBuffer.compact();
                            return;
                        }
                    }
                    while (true);
                    break;
                case DECODING_CONTEXT_ATTRIBUTE_QUOTE:
                    do {
                        // The first non-whitespace char after '=' is taken as the delimiter,
                        // whatever it is, and the value runs to its next occurrence.
                        if (!Character.isWhitespace(lacData[i])) {
                            ccAttributeQuote = lacData[i];
                            ciDecodingStep = DECODING_CONTEXT_ATTRIBUTE_VALUE;
                            liArrayStartToken = i + 1;
                            break;
                        }
                        else if (++i == liArrayLimit) {
                            // Token has been broken by the buffer chunk boundary
                            poBuffer.position(liArrayStartToken - liArrayOffset);
                            poBuffer.compact();
                            return;
                        }
                    }
                    while (true);
                    break;
                case DECODING_CONTEXT_ATTRIBUTE_VALUE:
                    do {
                        if (lacData[i] == ccAttributeQuote) {
                            // Value between the delimiters. For title='a&lt;b' the loop below
                            // turns it into "a<b".
                            String lSAttrValue = new String(lacData, liArrayStartToken, i - liArrayStartToken);
                            // Known entities are replaced one by one, and the search resumes just
                            // after the inserted char, so "&amp;lt;" becomes "&lt;" and not '<'.
                            int liPos, liFrom = 0;
                            while ((liPos = lSAttrValue.indexOf('&', liFrom)) != -1) {
                                int liPosEnd = lSAttrValue.indexOf(';', liPos + 1);
                                String lSEntityName = lSAttrValue.substring(liPos + 1, liPosEnd);
                                int j = caSEntities.length;
                                while (j-- > 0) {
                                    if (caSEntities[j].equals(lSEntityName)) {
                                        lSAttrValue = lSAttrValue.substring(0, liPos) + new String(cacEntitiesChars, j, 1) + lSAttrValue.substring(liPosEnd + 1);
                                        liFrom = liPos + 1;
                                        break;
                                    }
                                }
                                // An unknown entity is kept as written.
                                if (j < 0) {
                                    // Skips past its ';' so the same '&' is not matched again.
                                    liFrom = liPosEnd + 1;
                                }
                            }
                            // Attributes go out with an empty namespace, the raw name as both
                            // local and qualified name, and type CDATA.
                            coAttributes.addAttribute("", cSCurrentAttributeName, cSCurrentAttributeName, "CDATA", lSAttrValue);
                            liArrayStartToken = i + 1;
                            // Back to reading attributes, so more may follow before '>' or "/>".
                            ciDecodingStep = DECODING_CONTEXT_ATTRIBUTES;
                            break;
                        }
                        else if (++i == liArrayLimit) {
                            // Token has been broken by the buffer chunk boundary
                            poBuffer.position(liArrayStartToken - liArrayOffset);
                            poBuffer.compact();
                            return;
                        }
                    }
                    while (true);
                    break;
            }
        }

        // A run of plain text that fills the buffer from index 0 is sent whole and the buffer
        // cleared; without this, a full buffer with nothing consumed would leave decoding no room.
        if ((ciDecodingStep == 0) && (liArrayStartToken == 0) && (liArrayOffset == 0)) {
            loHandler.characters(lacData, 0, liArrayLimit);
            poBuffer.clear();
        }
        else {
            // Keeps everything from the start of the unfinished token or text run; pending text is
            // sent later together with the chars that follow it.
            poBuffer.position(liArrayStartToken - liArrayOffset);
            poBuffer.compact();
        }
    }

    /**
     * Test is charset can be guessed sure from the given ByteBuffer
     *
     * @param poBuffer         a byte buffer
     * @param poDefaultCharset the charset to use in case of failure
     * @return The guessed charset or null if result is not sure
     * @throws SAXException                  When the XML header is not here or malformed
     * @throws UnsupportedCharsetException
     */
    public Charset guessCharset(ByteBuffer poBuffer, Charset poDefaultCharset) throws SAXException, UnsupportedCharsetException {
        // Reads the byte order mark, if any, and the <?xml declaration to find the charset: the
        // encoding attribute when present, otherwise poDefaultCharset once "?>" is reached.
        // Returns null, consuming nothing, when the bytes end before either is found; at least six
        // bytes are needed.
        if (poBuffer.remaining() <= 5) {
            return null;
        }

        // Every return and every SAXException below rewinds to this mark, so guessing consumes
        // none of the caller's bytes except a byte order mark before a returned charset.
        poBuffer.mark();
        // True for UTF-16, where each header char is read as two bytes with getChar in the
        // buffer's byte order.
        boolean lbUnicode = false;
        // Bytes of byte order mark to skip before returning a charset; stays 0 when there is none.
        int liBomLength = 0;
        int liDecodingStep = 0;
        while (true) {
            char lcChar;
            switch (liDecodingStep) {
                case 0:
                    // The first byte is either '<' or the start of a byte order mark: FF FE, FE
                    // FF, or EF BB BF, each followed by '<'.
                    byte lyChar = poBuffer.get();
                    if (lyChar != '<') {
                        switch (lyChar) {
                            case (byte) 0xFF:
                                if (poBuffer.get() != (byte) 0xFE) {
                                    poBuffer.reset();
                                    throw new SAXException("'<' expected");
                                }
                                // Little-endian UTF-16. The order set here stays on poBuffer after
                                // return, because reset restores only the position, and it later
                                // adds "LE" to the encoding name.
                                poBuffer.order(ByteOrder.LITTLE_ENDIAN);
                                lbUnicode = true;
                                liBomLength = 2;
                                if (poBuffer.getChar() != '<') {
                                    poBuffer.reset();
                                    throw new SAXException("'<' expected");
                                }
                                break;
                            case (byte) 0xFE:
                                if (poBuffer.get() != (byte) 0xFF) {
                                    poBuffer.reset();
                                    throw new SAXException("'<' expected");
                                }
                                // Big-endian UTF-16: liBomLength stays 0, so the two mark bytes
                                // are left in the buffer for the decoder.
                                lbUnicode = true;
                                if (poBuffer.getChar() != '<') {
                                    poBuffer.reset();
                                    throw new SAXException("'<' expected");
                                }
                                break;
                            case (byte) 0xEF:
                                if ((poBuffer.get() != (byte) 0xBB) || (poBuffer.get() != (byte) 0xBF)
                                        || (poBuffer.get() != '<')) {
                                    poBuffer.reset();
                                    throw new SAXException("'<' expected");
                                }
                                // UTF-8 mark; its three bytes are skipped on return, and since '<'
                                // was already read the next step reads the '?'.
                                liBomLength = 3;
                                break;
                            default:
                                poBuffer.reset();
                                throw new SAXException("'<' expected");
                        }
                    }
                    liDecodingStep++;
                    break;
                case 1:
                    // For UTF-16, '?' is read as one two-byte char; the six-byte minimum covers
                    // every read up to here.
                    lcChar = lbUnicode ? poBuffer.getChar() : (char) poBuffer.get();
                    if (lcChar != '?') {
                        poBuffer.reset();
                        throw new SAXException("'?' expected");
                    }
                    liDecodingStep++;
                    break;
                case 2:
                    // Room for "xml" is checked first: six bytes in UTF-16, three otherwise.
                    if (poBuffer.remaining() < (lbUnicode ? 6 : 3)) {
                        poBuffer.reset();
                        return null;
                    }
                    lcChar = lbUnicode ? poBuffer.getChar() : (char) poBuffer.get();
                    if (lcChar != 'x') {
                        poBuffer.reset();
                        throw new SAXException("<?xml ... ?> prefix expected");
                    }
                    lcChar = lbUnicode ? poBuffer.getChar() : (char) poBuffer.get();
                    if (lcChar != 'm') {
                        poBuffer.reset();
                        throw new SAXException("<?xml ... ?> prefix expected");
                    }
                    lcChar = lbUnicode ? poBuffer.getChar() : (char) poBuffer.get();
                    if (lcChar != 'l') {
                        poBuffer.reset();
                        throw new SAXException("<?xml ... ?> prefix expected");
                    }
                    liDecodingStep++;
                    break;
                case 3:
                    if (poBuffer.remaining() < (lbUnicode ? 2 : 1)) {
                        poBuffer.reset();
                        return null;
                    }
                    // '?' goes to the closing step, chars up to 32 are skipped as whitespace, and
                    // v, e or s start version, encoding or standalone.
                    lcChar = lbUnicode ? poBuffer.getChar() : (char) poBuffer.get();
                    if (lcChar == '?') {
                        liDecodingStep = 7;
                    }
                    else if (lcChar > 32) {
                        if (lcChar == 'v') {
                            liDecodingStep = 4;
                        }
                        else if (lcChar == 'e') {
                            liDecodingStep = 5;
                        }
                        else if (lcChar == 's') {
                            liDecodingStep = 6;
                        }
                        else {
                            poBuffer.reset();
                            throw new SAXException("attribut non reconnu");
                        }
                    }
                    break;
                case 4:
                    // Must be "ersion"
                    if (this.decodeHeaderAttribute(poBuffer, "ersion", lbUnicode) == null) {
                        // A cut attribute rewinds to the mark and returns null so the caller
                        // supplies more bytes.
                        poBuffer.reset();
                        return null;
                    }
                    liDecodingStep = 3;
                    break;
                case 5:
                    // Must be "encoding"
                    String lSEncoding = decodeHeaderAttribute(poBuffer, "ncoding", lbUnicode);
                    if (lSEncoding == null) {
                        poBuffer.reset();
                        return null;
                    }
                    // With an FF FE mark, encoding="UTF-16" becomes "UTF-16LE".
                    if (poBuffer.order() == ByteOrder.LITTLE_ENDIAN) {
                        lSEncoding += "LE";
                    }
                    // Rewinds, then steps over the byte order mark so decoding starts at '<'; the
                    // whole declaration is left for parse(CharBuffer) to check.
                    poBuffer.reset();
                    poBuffer.position(poBuffer.position() + liBomLength);
                    // Charset.forName throws when the name is not supported.
                    return Charset.forName(lSEncoding);
                case 6:
                    // Must be "standalone"
                    if (decodeHeaderAttribute(poBuffer, "tandalone", lbUnicode) == null) {
                        poBuffer.reset();
                        return null;
                    }
                    liDecodingStep = 3;
                    break;
                case 7:
                    if (poBuffer.remaining() < (lbUnicode ? 2 : 1)) {
                        poBuffer.reset();
                        return null;
                    }
                    // The char after '?' must be '>' to close the declaration.
                    if ((lbUnicode ? poBuffer.getChar() : (char) poBuffer.get()) != '>') {
                        poBuffer.reset();
                        throw new SAXException("'>' expected");
                    }
                    // No break -> parsing ended
                    poBuffer.reset();
                    // Declaration without an encoding: the default is returned, UTF-8 when called
                    // from parse(ByteBuffer).
                    poBuffer.position(poBuffer.position() + liBomLength);
                    return poDefaultCharset;
                default:
                    throw new AssertionError();
            }
        }
    }

    /**
     * Reads the rest of a header attribute from chars for parse(CharBuffer): the name letters,
     * optional whitespace, '=', whitespace, a quote, and the value up to the matching quote, whose
     * content is discarded. ccAttributeQuote carries progress across calls: ' ' before the name,
     * '?' after it, '=' after the equals sign, and the quote char inside the value. Returns true
     * when the chars ran out, with the buffer already saved for the next call, and false once the
     * closing quote is read.
     */
    private boolean decodeHeaderAttribute(CharBuffer poBuffer, String pSAttributeName) throws SAXException {
        int liLength, i; // tmps
        if (ccAttributeQuote == ' ') {
            liLength = pSAttributeName.length();
            // The name letters are matched all at once; if too few remain, compact keeps them.
            if (poBuffer.remaining() < liLength) {
                poBuffer.compact();
                return true;
            }
            for (i = 0; i < liLength; i++) {
                if (poBuffer.get() != pSAttributeName.charAt(i)) {
                    throw new SAXException("Invalid attribute");
                }
            }
            ccAttributeQuote = '?';
        }
        while (ccAttributeQuote == '?') {
            if (poBuffer.remaining() == 0) {
                poBuffer.clear();
                return true;
            }
            char lcChar = poBuffer.get();
            if (lcChar == '=') {
                ccAttributeQuote = '=';
                break;
            }
            else if (!Character.isWhitespace(lcChar)) {
                throw new SAXException("Invalid attribute");
            }
        }
        while (ccAttributeQuote == '=') {
            if (poBuffer.remaining() == 0) {
                poBuffer.clear();
                return true;
            }
            char lcChar = poBuffer.get();
            // Only a single or double quote may open the value.
            if ((lcChar == '\'') || (lcChar == '\"')) {
                ccAttributeQuote = lcChar;
                break;
            }
            else if (!Character.isWhitespace(lcChar)) {
                throw new SAXException("Invalid attribute");
            }
        }
        do {
            if (poBuffer.remaining() == 0) {
                poBuffer.clear();
                return true;
            }
            if (poBuffer.get() == ccAttributeQuote) {
                // Back to ' ' so the next header attribute starts from its name.
                ccAttributeQuote = ' ';
                return false;
            }
        }
        while (true);
    }

    /**
     * Byte-level twin of the CharBuffer version, used by guessCharset: reads each char as one
     * byte, or as two bytes in the buffer's order when pbUnicode is true, and returns the text
     * between the quotes, or null when the bytes end first. It keeps no state between calls, since
     * guessCharset rewinds to its mark and starts over on null.
     */
    private String decodeHeaderAttribute(ByteBuffer poBuffer, String pSAttributeName, boolean pbUnicode) throws SAXException {
        int liLength, i; // tmps
        liLength = pSAttributeName.length();
        // In UTF-16 the name takes two bytes per letter, so "ncoding" needs 14.
        if (poBuffer.remaining() < (pbUnicode ? liLength * 2 : liLength)) {
            return null;
        }
        for (i = 0; i < liLength; i++) {
            if ((pbUnicode ? poBuffer.getChar() : (char) poBuffer.get()) != pSAttributeName.charAt(i)) {
                throw new SAXException("Invalid attribute");
            }
        }
        char lcChar;
        char lcAttributeQuote = '?';
        while (lcAttributeQuote == '?') {
            if (poBuffer.remaining() == 0) {
                return null;
            }
            lcChar = pbUnicode ? poBuffer.getChar() : (char) poBuffer.get();
            if (lcChar == '=') {
                lcAttributeQuote = '=';
                break;
            }
            else if (!Character.isWhitespace(lcChar)) {
                throw new SAXException("Invalid attribute");
            }
        }
        while (lcAttributeQuote == '=') {
            if (poBuffer.remaining() == 0) {
                return null;
            }
            lcChar = pbUnicode ? poBuffer.getChar() : (char) poBuffer.get();
            if ((lcChar == '\'') || (lcChar == '\"')) {
                lcAttributeQuote = lcChar;
                break;
            }
            else if (!Character.isWhitespace(lcChar)) {
                throw new SAXException("Invalid attribute");
            }
        }
        // The value is collected char by char; for encoding='UTF-8' this returns "UTF-8".
        StringBuffer lSValue = new StringBuffer();
        do {
            if (poBuffer.remaining() == 0) {
                return null;
            }
            if ((lcChar = (pbUnicode ? poBuffer.getChar() : (char) poBuffer.get())) == lcAttributeQuote) {
                return lSValue.toString();
            }
            else {
                lSValue.append(lcChar);
            }
        }
        while (true);
    }
    
    /**
     * Test main
     *
     * @param args unused
     */
    public static void main(String[] args) {
        // Timing run: parses the same file twice with the platform's default SAX parser and twice
        // with this parser, all into one Serializer built on a writer over standard error, and
        // prints each pass's time on standard output.
        Writer loWriter = new BufferedWriter(new PrintWriter(System.err));
        Serializer loSerializer = new Serializer(loWriter);
        long llTop = System.currentTimeMillis();
        try {
            // The platform's default SAX parser reads the file for comparison.
            XMLReader loReader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
            loReader.setContentHandler(loSerializer);
            loReader.parse(new InputSource(new File("C:\\Temp\\test.xml").toURI().toString()));
        }
        catch (Exception leSAX) {
            leSAX.printStackTrace();
        }
        long llTop2 = System.currentTimeMillis();
        System.out.println("\nDefault SAX parser : pass #1 : done in " + (llTop2 - llTop) + " ms\n");
        try {
        // Separator between passes in the serialized output.
        loWriter.write("\n========================================================================================\n");
        loWriter.flush();
        } catch(Exception e) {}

        llTop = System.currentTimeMillis();
        try {
            XMLReader loReader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
            loReader.setContentHandler(loSerializer);
            loReader.parse(new InputSource(new File("C:\\Temp\\test.xml").toURI().toString()));
        }
        catch (Exception leSAX) {
            leSAX.printStackTrace();
        }
        llTop2 = System.currentTimeMillis();
        System.out.println("\nDefault SAX parser : pass #2 : done in " + (llTop2 - llTop) + " ms\n");
        try {
        loWriter.write("\n========================================================================================\n");
        loWriter.flush();
        } catch(Exception e) {}

        llTop = System.currentTimeMillis();
        try {
            // A fresh parser per pass, so each pass starts in header mode.
            OnFlySAXParser loParser = new OnFlySAXParser();
            loParser.setHandler(loSerializer);
            FileInputStream loStream = new FileInputStream("C:\\Temp\\test.xml");
            FileChannel loChannel = loStream.getChannel();
            ByteBuffer loBuffer = ByteBuffer.allocate(INTERNAL_BUFFER_SIZE);
            int liRead = 0;
            // Feeding loop: read into the buffer, flip it for parse, then compact so bytes parse
            // left unused stay in front of the next read; it stops once the bytes read reach the
            // file size.
            while (liRead < loChannel.size()) {
                liRead += loChannel.read(loBuffer);
                loBuffer.flip();
                loParser.parse(loBuffer);
                loBuffer.compact();
            }
            loStream.close();
        }
        catch (Exception leIO) {
            leIO.printStackTrace();
        }
        llTop2 = System.currentTimeMillis();
        System.out.println("OnFly : pass #1 : done in " + (llTop2 - llTop) + " ms");
        try {
        loWriter.write("\n========================================================================================\n");
        loWriter.flush();
        } catch(Exception e) {}

        llTop = System.currentTimeMillis();
        try {
            // Second timed run of the same feeding loop with a new parser.
            OnFlySAXParser loParser = new OnFlySAXParser();
            loParser.setHandler(loSerializer);
            FileInputStream loStream = new FileInputStream("C:\\Temp\\test.xml");
            FileChannel loChannel = loStream.getChannel();
            ByteBuffer loBuffer = ByteBuffer.allocate(INTERNAL_BUFFER_SIZE);
            int liRead = 0;
            while (liRead < loChannel.size()) {
                liRead += loChannel.read(loBuffer);
                loBuffer.flip();
                loParser.parse(loBuffer);
                loBuffer.compact();
            }
            loStream.close();
        }
        catch (Exception leIO) {
            leIO.printStackTrace();
        }
        llTop2 = System.currentTimeMillis();
        System.out.println("OnFly : pass #2 : done in " + (llTop2 - llTop) + " ms");
        try {
        // Flushes the serialized output and closes the writer, which also closes the wrapped
        // standard error stream.
        loWriter.flush();
        loWriter.close();
        } catch(IOException e) {}
    }
}
