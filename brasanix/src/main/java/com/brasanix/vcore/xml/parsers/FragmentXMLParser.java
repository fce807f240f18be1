package com.brasanix.vcore.xml.parsers;

import com.brasanix.vcore.resources.Resources;
import com.brasanix.vcore.util.Configuration;
import com.brasanix.vcore.xml.sax.SAXAbortParsingException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Lightweight SAX-style parser for XML fragments.
 */
public class FragmentXMLParser { // NO_UCD (use default)
	
	/**
	 * caSEntities[i] decodes to cacEntitiesChars[i], so both tables must keep the same order.
	 */
	private final static char[] cacCdataSignature = { '[', 'C', 'D', 'A', 'T', 'A', '[' };
	private final static String[] caSEntities = { "apos", "quot", "gt", "lt", "amp" };
	private final static char[] cacEntitiesChars = { '\'', '"', '>', '<', '&' };
	/**
	 * Size of the working buffer, 8192 chars by default. Chars not yet consumed are kept in it
	 * across refills.
	 */
	private final static int INTERNAL_BUFFER_SIZE = Configuration.getInt("/xml/fragment-parser/buffer-size",8192); // NO_UCD (test ignore)
	private final AttributesImpl coAttributes = new AttributesImpl();
	private final char[] cacData = new char[INTERNAL_BUFFER_SIZE];
	private int ciIterator, ciOffset, ciEnd;
	private boolean cbEndOfFragment;
	private Reader coReader;
	private InputStream coInputStream;
	private String cSEncoding;
	private ContentHandler coHandler = null;
	private String cSPushBackNode;
	private Attributes coPushBackAttribs;

	/**
	 * Constructor
	 */
	public FragmentXMLParser() {
		coReader = null;
		ciIterator = ciOffset = ciEnd = 0;
		cSEncoding = null;
	}

	/**
	 * connect Reader
	 * @param poReader Reader
	 */
	public void connect( Reader poReader ) {
		coReader = poReader;
		ciIterator = ciOffset = ciEnd = 0;
		cSEncoding = null;
	}

	/**
	 * connect InputStream
	 * @param poStream Inputstream
	 */
	public void connect( InputStream poStream ) {
		// Clearing the reader makes parse() read the encoding from the header. Because the
		// encoding is reset, call setEncoding after connect.
		coReader = null;
		coInputStream = poStream;
		ciIterator = ciOffset = ciEnd = 0;
		cSEncoding = null;
	}

	/**
	 * connect String
	 * @param pSStream String
	 */
	public void connect( String pSStream ) {
		coReader = new StringReader( pSStream );
		ciIterator = ciOffset = ciEnd = 0;
		cSEncoding = null;
	}

	/**
	 * Verify stream end
	 * @return boolean
	 */
	public boolean isEndOfStream() {
		// True only once the reader has returned -1; a later parse() then sends just startDocument
		// and endDocument.
		if (ciEnd == -1)
			return true;
		return false;
	}

	/**
	 * Verify is connect to stream
	 * @return boolean
	 */
	public boolean isConnected() {
		if (coReader == null && coInputStream == null)
			return false;
		return true;
	}

	/**
	 * Getter character encoding
	 * @return String
	 */
	public String getEncoding() {
		return cSEncoding;
	}

	/**
	 * Set default character encoding
	 * @param pSEncoding String
	 */
	public void setEncoding( String pSEncoding ) {
		cSEncoding = pSEncoding;
	}

	/**
	 * Disconnect to stream
	 */
	public void disconnect() {
		coReader = null;
		coInputStream = null;
		cSEncoding = null;
	}

	/**
	 * Set notification listener
	 * @param poNotifier ContentHandler
	 */
	public void setHandler( ContentHandler poNotifier ) {
		coHandler = poNotifier;
	}

	/**
	 * Pushes back a tag to be notified first at the next parse; a name
	 * starting with '/' is notified as an end tag.
	 * @param pSName tag name
	 * @param poAttributes tag attributes
	 */
	public void pushBack( String pSName, Attributes poAttributes ) {
		cSPushBackNode = pSName;
		coPushBackAttribs = poAttributes;
	}

	/**
	 * Parse stream
	 * @throws IOException
	 * @throws SAXException
	 */
	public void parse()
		throws IOException, SAXException {
		int liChar, loIter;
		String lSTagName, lSAttrName;
		cbEndOfFragment = false;
		// Trigger the first notification.
		coHandler.startDocument();

		// Without a reader, pre-read the document header
		// to determine the content encoding.
		if (coReader == null) {
			if (coInputStream == null)
				throw new IOException( "Can't decode null source !" );
			liChar = coInputStream.read();
			if (liChar != '<') {
				throw new SAXException( "Header" );
			}
			liChar = coInputStream.read();
			if (liChar != '?') {
				throw new SAXException( "Header" );
			}
			// Read header until its end (?>)
			StringBuffer lSBuffer = new StringBuffer();
			for (;;) {
				liChar = coInputStream.read();
				if (liChar == -1) {
					throw new SAXException( "Header" );
				}
				if (liChar == '?') {
					if ((liChar = coInputStream.read()) == '>') {
						break;
					} else {
						lSBuffer.append( '?' ).append( (char) liChar );
					}
				} else {
					lSBuffer.append( (char) liChar );
				}
			}
			final String lSHeader = lSBuffer.toString();
			// If the user has not set up the document encoding
			// do it now
			if (cSEncoding == null) {
				// The encoding is taken between the first pair of quotes after "encoding", e.g.
				// encoding="UTF-8" gives UTF-8.
				int liPos = lSHeader.indexOf( "encoding" );
				if (liPos == -1) {
					// No declared encoding: the platform default charset is used, and its name is
					// kept for getEncoding.
					InputStreamReader loStream = new InputStreamReader(coInputStream);
					cSEncoding = loStream.getEncoding();
					coReader = new BufferedReader(loStream);
				} else {
					int liStart = lSHeader.indexOf( '\"', liPos );
					int liEnd;
					if (liStart == -1) {
						liStart = lSHeader.indexOf( '\'', liPos );
						liEnd = lSHeader.indexOf( '\'', liStart + 1 );
					} else {
						liEnd = lSHeader.indexOf( '\"', liStart + 1 );
					}
					try {
						cSEncoding = lSHeader.substring( liStart + 1, liEnd );
						coReader = new BufferedReader( new InputStreamReader(coInputStream,
							cSEncoding) );
					} catch (UnsupportedEncodingException lePb) {
						throw new SAXException( "'" +
							lSHeader.substring( liStart + 1, liEnd ) +
							"' charset not supported" );
					}
				}
			} else {
				// An encoding set by the user overrides the one declared in the header.
				try {
					coReader = new BufferedReader( new InputStreamReader(coInputStream,
						cSEncoding) );
				} catch (UnsupportedEncodingException lePb) {
					throw new SAXException("'" + cSEncoding + "' charset not supported" );
				}
			}
		}
		// A pushed-back tag is delivered before anything is read. If the handler aborts on it, the
		// document ends at once and the stream position is kept.
		if (cSPushBackNode != null) {
			try {
				if (cSPushBackNode.charAt( 0 ) == '/') {
					String lSTag = cSPushBackNode.substring( 1 );
					coHandler.endElement( "", lSTag, lSTag );
				} else {
					coHandler.startElement( "", cSPushBackNode, cSPushBackNode, coPushBackAttribs );
				}
			} catch (SAXException leSAX) {
				if (!SAXAbortParsingException.isParsingAborted(leSAX))
					throw leSAX;
				else
					cbEndOfFragment = true; // for SAXAbortParsingException only!
			}
			cSPushBackNode = null;
			coPushBackAttribs = null;
			if (cbEndOfFragment) {
				coHandler.endDocument();
				return;
			}
		}
		if (ciEnd == -1) {
			// End of stream
			coHandler.endDocument();
			return;
		}
		StringBuffer lSAttributeValue = null;
		// liChar always holds the next unhandled char. The loop stops at end of stream, or when a
		// handler aborts with SAXAbortParsingException; the position is then kept, so the next
		// parse() continues from there.
		mloop: for (liChar = getNextChar(); liChar >= 0 && !cbEndOfFragment;) {
			switch (liChar) {
			//
			// BEGINNING OF TAG
			//
				case '<':
					// The name chunk starts at the first char after '<'.
					ciOffset = ciIterator;
					// '!' and '?' have a special meaning only as the first char after '<'.
					tloop: for (boolean lbFirstChar = true;;) {
						liChar = getNextChar();
						if (liChar == -1)
							throw new SAXException( "Unexpected end of stream" );
						switch (liChar) {
							// Only a space char opens the attribute list; any other char continues
							// the tag name.
							case ' ':
								//
								// EXISTENCE OF ONE OR MORE ATTRIBUTES (<tag ...)
								//
								lSTagName = getChunk();
								//
								// ANALYSE PARAMETER : Value='...' - '...'
								// allowed '...' term : special chars:
								// &
								// &amp; = &(amp)
								// &lt; = <(lt)
								// &gt; = >(gt)
								// &apos; = '(apos)
								// &quot; = "(quot)
								for (;;) {
									liChar = getNextChar();
									if (liChar == -1)
										throw new SAXException( "Unexpected end of stream" );
									// Space and control chars between attributes are skipped.
									if (liChar <= 32)
										continue;
									if (liChar == '>') {
										try {
											coHandler.startElement( "", lSTagName, lSTagName,
												coAttributes );
										} catch (SAXException leSAX) {
											if (!SAXAbortParsingException.isParsingAborted(leSAX))
												throw leSAX;
											else
												cbEndOfFragment = true;
										}
										// start a new element; user should rightly
										// handle the names & attributes copy
										coAttributes.clear(); // reset the attributes of the element
										break tloop;
									} else if (liChar == '/') {
										//
										// VERIFY IF TAG IS <tag ... />
										//
										if ((liChar = getNextChar()) == '>') {
											// Callback Handler : new opening tag
											try {
												coHandler.startElement( "", lSTagName, lSTagName,
													coAttributes );
											} catch (SAXException leSAX) {
												if (!SAXAbortParsingException
													.isParsingAborted(leSAX))
													throw leSAX;
												else
													cbEndOfFragment = true;
											}
											// self-closing tag <.../>: its end is notified at once, or pushed
											// back for the next parse when the handler aborts on its start
											coAttributes.clear(); // reset the attributes of the element
											if (cbEndOfFragment) {
												pushBack( "/" + lSTagName, null );
												break tloop;
											}
											// Callback Handler : new closing tag
											try {
												coHandler.endElement( "", lSTagName, lSTagName );
											} catch (SAXException leSAX) {
												if (!SAXAbortParsingException
													.isParsingAborted(leSAX))
													throw leSAX;
												else {
													cbEndOfFragment = true;
													break tloop;
												}
											}
											break tloop;
										} else {
											throw new SAXException(Resources.getString(
												FragmentXMLParser.class, "syntax_slash") );
										}
									} else {
										// Minus one so the chunk includes the first letter of the
										// name, which has already been read.
										ciOffset = ciIterator - 1;
										// read next attribute definition
										do {
											liChar = getNextChar();
										} while (liChar > 32 && liChar != '=');
										lSAttrName = getChunk();
										// Skips blanks and any '=' chars, so a = 'x' is accepted.
										do {
											liChar = getNextChar();
										} while ((liChar <= 32 && liChar != -1) || liChar == '='); // Value= "..."
										// The value must be quoted with ' or "; the other kind of
										// quote inside it is plain text.
										if (liChar == '\'' || liChar == '\"') {
											// We are reading the attribute's value
											ciOffset = ciIterator;
											int liQuote = liChar;
											// Here, we must read every value
											loop: do {
												liChar = getNextChar();
												if (liChar == -1) {
													throw new SAXException( "Unexpected end of stream" );
												} else if (liChar == -2) {
													if (lSAttributeValue == null)
														lSAttributeValue = new StringBuffer(
															getChunk() );
													else
														lSAttributeValue.append( getChunk() );
													ciIterator = ciEnd = 0;
												} else if (liChar == '&') {
													if (lSAttributeValue == null)
														lSAttributeValue = new StringBuffer(
															getChunk() );
													else
														lSAttributeValue.append( getChunk() );
													// Verify entity characters in the buffer &XX;
													do {
														liChar = getNextChar();
														if (liChar == -1)
															throw new SAXException( "Unexpected end of stream" );
													} while (liChar != ';');
													String lSEntityName = getChunk();
													loIter = caSEntities.length;
													do {
														if (loIter-- <= 0) {
															lSAttributeValue.append( '&' ).append( lSEntityName ).append( ';' );
															continue loop;
														}
													} while (!caSEntities[loIter]
														.equals( lSEntityName ));
													lSAttributeValue
														.append( cacEntitiesChars[loIter] );
												}
											} while (liChar != liQuote);
											// No entity and no refill: the value comes straight
											// from the buffer.
											if (lSAttributeValue == null)
												coAttributes.addAttribute( "", "", lSAttrName,
													"CDATA", getChunk() );
											else {
												lSAttributeValue.append( getChunk() );
												coAttributes.addAttribute( "", "", lSAttrName,
													"CDATA", lSAttributeValue.toString() );
												lSAttributeValue = null;
											}
											continue;
										}
										throw new SAXException(Resources.getString(
											FragmentXMLParser.class, "syntax_attributes") );
									}
								}

							// A tag without attributes; coAttributes holds nothing on this path.
							case '>':
								//
								// Verify beginning of tag or closing tag </;
								//
								try {
									// ciOffset still points at the first char after '<', because a
									// refill moves the pending chars to index 0 and resets
									// ciOffset with them.
									if (cacData[ciOffset] == '/') {
										lSTagName = getChunk().substring( 1 );
										coHandler.endElement( "", lSTagName, lSTagName );
									} else {
										lSTagName = getChunk();
										coHandler.startElement( "", lSTagName, lSTagName,
											coAttributes );
									}
								} catch (SAXException leSAX) {
									if (!SAXAbortParsingException.isParsingAborted(leSAX))
										throw leSAX;
									else
										cbEndOfFragment = true;
								}
								break tloop;

							default:
								// A '/' right after '<' is not handled here; it marks an end tag,
								// which is resolved at '>'.
								if (lbFirstChar) {
									if (liChar == '!') {
										// Here, we must verify
										// <![CDATA[ ... ]]>
										for (loIter = 0; loIter < cacCdataSignature.length; loIter++) {
											liChar = getNextChar();
											if (cacCdataSignature[loIter] == liChar)
												continue;
											if (liChar != '>') {
												while ((liChar = getNextChar()) != '>') {
													if (liChar == -1)
														throw new SAXException( "Unexpected end of stream" );
												}
											}
											break;
										}
										if (loIter == cacCdataSignature.length) {
											// This is a CDATA section!
											ciOffset = ciIterator;
											// read until "]]>"
											int liBrackets = 0;
											while ((liChar = getNextChar()) != '>' || liBrackets < 2) {
												if (liChar == -1)
													throw new SAXException( "Unexpected end of stream" );
												if (liChar == -2) {
													// flush the full buffer but the trailing brackets, which may start the terminator
													int liKeep = Math.min( liBrackets, 2 );
													coHandler.characters( cacData, 0, INTERNAL_BUFFER_SIZE - liKeep );
													ciOffset = INTERNAL_BUFFER_SIZE - liKeep;
													ciIterator = INTERNAL_BUFFER_SIZE;
													continue;
												}
												liBrackets = liChar == ']' ? liBrackets + 1 : 0;
											}
											// The count includes the "]]" of the terminator, hence
											// the -2. For <![CDATA[ab]]>: liCount is 4 and 2 chars
											// are sent.
											int liCount = ciIterator - ciOffset - 1;
											if (liCount > 0) {
												coHandler.characters( cacData, ciOffset,
													liCount - 2 );
											}
											// the section is not kept by the next refill
											ciOffset = ciIterator;
											break tloop;
										}
										break tloop;
									} else if (liChar == '?') {
										// Ignore declarations <??? ???>
										while ((liChar = getNextChar()) != '?' || (liChar = getNextChar()) != '>') {
											if (liChar == -1)
												throw new SAXException( "Unexpected end of stream" );
										}
										break tloop;
									}
									lbFirstChar = false;
								} else if (liChar == '/') {
									if ((liChar = getNextChar()) != '>') {
										throw new SAXException(Resources.getString(
											FragmentXMLParser.class, "syntax_slash") );
									}
									// get tag buffer name and save it.
									lSTagName = getChunk();
									// tag name without / character!
									lSTagName = lSTagName.substring( 0, lSTagName.length() - 1 );
									// Callback Handler : new opening tag
									try {
										coHandler.startElement( "", lSTagName, lSTagName,
											coAttributes );
									} catch (SAXException leSAX) {
										if (!SAXAbortParsingException.isParsingAborted(leSAX))
											throw leSAX;
										else
											cbEndOfFragment = true;
									}
									// self-closing tag <.../>: its end is notified at once, or pushed
									// back for the next parse when the handler aborts on its start
									if (cbEndOfFragment) {
										pushBack( "/" + lSTagName, null );
									} else {
										try {
											coHandler.endElement( "", lSTagName, lSTagName );
										} catch (SAXException leSAX) {
											if (SAXAbortParsingException.isParsingAborted(leSAX)) {
												cbEndOfFragment = true;
												break tloop;
											} else {
												throw leSAX;
											}
										}
									}
									break tloop;
								} // else continue;
						}
					}
					if (cbEndOfFragment)
						break mloop;
					// The char after '>' becomes the lookahead of the main loop.
					liChar = getNextChar();
					break;
				default:
					//
					// TRIGGER THE CHARACTERS CALLBACK
					//
					ciOffset = ciIterator - 1;
					while (true) {
						// The buffer is full: the whole buffer is sent as characters, then
						// restarted empty.
						if (liChar == -2) {
							characters();
							ciEnd = ciIterator = 0;
						} else if (liChar == '<') {
							characters();
							break;
						} else if (liChar == -1) {
							characters();
							break;
						} else if (liChar == '&') {
							// Read the entity name up to ';'
							characters();
							do {
								liChar = getNextChar();
								if (liChar == -1)
									throw new SAXException( "Unexpected end of stream" );
							} while (liChar != ';');
							String lSEntityName = getChunk();
							for (loIter = caSEntities.length; loIter-- > 0;) {
								if (caSEntities[loIter].equals( lSEntityName )) {
									coHandler.characters( cacEntitiesChars, loIter, 1 );
									break;
								}
							}
							if (loIter < 0) {
								coHandler.skippedEntity( lSEntityName );
							}
						}
						liChar = getNextChar();
					}
			}
		}
		coHandler.endDocument();
	}

	/**
	 * Get next character
	 * @return the character, -1 at end of stream, or -2 when the buffer is
	 *         full and its pending data can't be shifted
	 * @throws IOException
	 */
	private final int getNextChar()
		throws IOException {
		//
		// DATA REFRESH
		// SHIFT CURRENT BUFFER DATA AND READ DATA FROM THE ACTUAL READER.
		//
		int liSaveSize;
		if (ciEnd == -1)
			return -1;
		if (ciIterator == ciEnd) {
			if (ciEnd != 0) {
				// Pending data fills the whole buffer from index 0, so nothing can be shifted out.
				// ciIterator is bumped so that the count ciIterator - ciOffset - 1 covers all 8192
				// chars.
				if (ciOffset == 0 && ciEnd == INTERNAL_BUFFER_SIZE) {
					//
					// BUFFER FULL FROM THE OFFSET: THE CALLER MUST FLUSH IT
					//
					ciIterator++;
					return -2;
				}
				// keep the characters from the offset at the start of the buffer
				liSaveSize = ciEnd - ciOffset;
				if (liSaveSize > 0)
					System.arraycopy( cacData, ciOffset, cacData, 0, liSaveSize );
			} else
				liSaveSize = 0;
			int liRead = coReader.read( cacData, liSaveSize, INTERNAL_BUFFER_SIZE - liSaveSize );
			ciOffset = 0;
			if (liRead == -1) {
				// end of stream: the saved characters stay pending before the end mark
				ciEnd = -1;
				// The +1 lets ciIterator - ciOffset - 1 equal the number of saved chars still to
				// flush.
				ciIterator = liSaveSize + 1;
				return -1;
			}
			ciEnd = liRead + liSaveSize; // add the saved characters to the read ones
			ciIterator = liSaveSize;
		}
		return cacData[ciIterator++];
	}

	/**
	 * Returns the characters from the offset up to, but not including, the
	 * last read character, then moves the offset past it.
	 * @return String
	 */
	private final String getChunk() {
		String lSChunk;
		// The -1 drops the terminator just read, e.g. "<ab " with the offset at 'a' (1) and the
		// iterator at 4 gives "ab".
		int liCount = ciIterator - ciOffset - 1;
		if (liCount > 0)
			lSChunk = new String( cacData, ciOffset, liCount );
		else
			lSChunk = "";
		ciOffset = ciIterator;
		return lSChunk;
	}

	/**
	 * Sends the pending characters to the handler
	 * @throws SAXException
	 */
	private void characters()
		throws SAXException {
		int liCount = ciIterator - ciOffset - 1;
		if (liCount > 0) {
			coHandler.characters( cacData, ciOffset, liCount );
		}
		ciOffset = ciIterator;
	}
}
