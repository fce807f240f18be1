/*
 * Fetches a whole resource into memory on first use, through a file URL connection or a
 * hand-written HTTP/1.0 GET over a plain or TLS socket, and then serves reads from that byte
 * array. The first read or available call runs loadContent, which sends the request with
 * writeRequest, parses the status line and headers with readLine, and pulls the body with
 * readContent. ciPos holds the state: -2 means not loaded, -1 means at end or no body, and any
 * other value is the next index. exists makes its own request, and close returns the stream to the
 * not-loaded state.
 */
package com.brasanix.vcore.io;

import com.brasanix.vcore.util.Base64;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.SSLSocketFactory;

public class HTTPResourceStream extends InputStream {
	private final URL        coURL;
	private       byte[]     cayContent;
	private       int        ciPos;
	/**
	 * Set by mark; -1 means no mark, and reset then rewinds to 0.
	 */
	private       int        ciMark;
	/**
	 * 0 means unknown, 1 found and -1 not found; only the HTTP branch of exists sets it.
	 */
	private       int        ciExists;

	
	
	public HTTPResourceStream( URL poURL ) {
		this.coURL    = poURL;
		this.cayContent = null;
		this.ciPos     = -2;
		this.ciMark     = -1;
		this.ciExists  = 0;
	}
	
	
	
	public HTTPResourceStream( String pSURL ) 
	throws MalformedURLException {
		this( new URL( pSURL ) );
	}
	
	
	
	/**
	 * Casts each byte straight to char and keeps the line terminator, which the header loop needs
	 * to spot the blank line; a line over 4096 characters comes back in pieces.
	 */
	private String readLine( InputStream poStream )
	throws IOException {
		StringBuffer lSBuffer;
		int          liByte;
		
		
		
		lSBuffer = new StringBuffer();
		do {
			liByte = poStream.read();
			if( liByte == -1 ) throw new EOFException();
			lSBuffer.append( (char)liByte );
		} while ( liByte != '\n' && lSBuffer.length() < 4096 );
		
		return lSBuffer.toString();
	}
	
	
	
	/**
	 * Loops because one read may return fewer bytes than asked: 70000 bytes take at least three
	 * reads (32768, 32768 and 4464), and a length of 0 returns an empty array without reading.
	 */
	private static byte[] readContent( InputStream poStream, int piLength )
	throws IOException {
		ByteArrayOutputStream loBuffer;
		byte[]                layChunk;
		int                   liRemaining;
		int                   liRead;
		
		
		
		if( piLength < 0 ) throw new IOException( "Invalid content length: " + piLength );
		loBuffer    = new ByteArrayOutputStream( Math.min( piLength, 32768 ) );
		layChunk    = new byte[Math.min( piLength, 32768 )];
		liRemaining = piLength;
		while( liRemaining > 0 ) {
			liRead = poStream.read( layChunk, 0, Math.min( layChunk.length, liRemaining ) );
			if( liRead == -1 ) throw new EOFException();
			loBuffer.write( layChunk, 0, liRead );
			liRemaining -= liRead;
		}
		return loBuffer.toByteArray();
	}
	
	
	
	/**
	 * Connects to the URL's host, on port 80, or 443 for https, when the URL gives none.
	 */
	private Socket openSocket()
	throws IOException {
		return "https".equals( coURL.getProtocol() )
			? SSLSocketFactory.getDefault().createSocket( coURL.getHost(), coURL.getPort() == -1 ? coURL.getDefaultPort() : coURL.getPort() )
			: new Socket( coURL.getHost(), coURL.getPort() == -1 ? 80 : coURL.getPort() );
	}
	
	
	
	/**
	 * Sends the GET request for the URL, with its Host, User-Agent and, for a URL with user info,
	 * Authorization headers.
	 */
	private void writeRequest( OutputStream poOutStream )
	throws IOException {
		poOutStream.write(
			( "GET " + ( coURL.getPath().length() == 0 ? "/" : coURL.getPath() )
			+ ( coURL.getQuery() != null ? "?" + coURL.getQuery() : "" )
			+ " HTTP/1.0\r\n"
			+ "Host: " + coURL.getHost() + ( coURL.getPort() == -1 ? "" : ":" + coURL.getPort() ) + "\r\n"
			+ "User-Agent:VCore/1.0\r\n" 
			).getBytes()
		);
		if( coURL.getUserInfo() != null )
			poOutStream.write(
				( "Authorization: Basic "
				+ Base64.encodeBytes( coURL.getUserInfo().getBytes( "US-ASCII" ) )
				+ "\r\n"
				).getBytes()
			);
		// The empty line ends the headers. The flush is needed because the stream is buffered, and
		// without it the request could stay unsent while the reply is awaited.
		poOutStream.write( "\r\n".getBytes() );
		poOutStream.flush();
	}
	
	
	
	/**
	 * If anything throws, ciPos stays -2, so the next read retries the whole load.
	 */
	private void loadContent()
	throws IOException {
		URLConnection loConnection;
		DataInputStream   loInStream;
		OutputStream         loOutStream;
		Socket                loSocket;
		String             lSLine;
		int                  liLength;
		
		
		
		/* File -----------------------------------------------------------------------------------------------------------------------------------*/
		if( "file".equals( coURL.getProtocol() ) ) {
			loConnection = coURL.openConnection();
			liLength   = loConnection.getContentLength();
			loInStream = new DataInputStream( new BufferedInputStream( loConnection.getInputStream() ) );
			try {
				cayContent   = new byte[liLength];
				loInStream.readFully( cayContent );
			}
			finally {
				loInStream.close();
			}
			ciPos = 0;
		}
		/* HTTP -- --------------------------------------------------------------------------------------------------------------------------------*/
		else {
			// The 300000 ms timeout lets a single blocking read wait up to five minutes.
			loSocket = openSocket();
			try {
			loSocket.setSoTimeout( 300000 );
			loInStream      = new DataInputStream( new BufferedInputStream( loSocket.getInputStream() ) );
			loOutStream     = new BufferedOutputStream( loSocket.getOutputStream() );
			writeRequest( loOutStream );
			
			/* Read resource ------------------------------------------------------------------------------------------------------------------*/
			lSLine = readLine( loInStream ).trim();
			
			// Only the ending of the status line is checked: "HTTP/1.0 200 OK" passes, while any
			// other status sets ciPos to -1 and the stream reads as empty.
			if( lSLine.endsWith( "OK" ) ) {
				liLength = -1;
				
				do {
					lSLine = readLine( loInStream );
					// The header name is matched without regard to case but needs exactly one
					// space after the colon; a malformed value throws NumberFormatException.
					if( lSLine.toLowerCase().startsWith( "content-length: ") )
						liLength = Integer.parseInt( lSLine.trim().substring( "content-length: ".length() ) );
				} while( !( lSLine.equals( "\n" ) || lSLine.equals( "\r\n" ) ) );

				// Without a Content-Length header the body is never read, so the stream reads as
				// empty.
				if( liLength != -1 ) {
					cayContent = readContent( loInStream, liLength );
					ciPos = 0;
				}
				else ciPos = -1;
			}
			else ciPos = -1;

			/* Close connection ---------------------------------------------------------------------------------------------------------------*/
			loOutStream.close();
			loInStream.close();
			}
			finally {
				loSocket.close();
			}
		}
	}
	
	
	
	public int available()
	throws IOException {
		if( ciPos == -2 )
			loadContent();
		
		if( ciPos < 0 ) return 0;
		else return cayContent.length-ciPos;
	}
	
	
	
	/**
	 * The file branch does not cache its answer. The HTTP branch reads only the status line,
	 * applies the same "OK" test as loadContent and caches the answer; it swallows close errors so
	 * they cannot replace the result.
	 */
	public boolean exists() 
	throws IOException {
		URLConnection loConnection;
		DataInputStream   loInStream;
		OutputStream         loOutStream;
		Socket                loSocket;
		boolean          lbResult;
		int                  liLength;
		
		
		
		/* Resource status is unknown ---------------------------------------------------------------------------------------------------*/
		if( ciExists == 0 ) {
			/* File -----------------------------------------------------------------------------------------------------------------------------*/
			if( "file".equals( coURL.getProtocol() ) ) {
				loConnection = coURL.openConnection();
				liLength   = loConnection.getContentLength();
				if( liLength != -1 ) return true;
				else return false;
			}
			/* HTTP -- --------------------------------------------------------------------------------------------------------------------------------*/
			else {
				loSocket = openSocket();
				loSocket.setSoTimeout( 300000 );
				loInStream      = new DataInputStream( new BufferedInputStream( loSocket.getInputStream() ) );
				loOutStream     = new BufferedOutputStream( loSocket.getOutputStream() );
				try {
				writeRequest( loOutStream );
				
				/* Check existance ----------------------------------------------------------------------------------------------------------------*/
					lbResult = readLine( loInStream ).trim().endsWith( "OK" );
					if( lbResult ) ciExists = 1;
					else ciExists = -1;
				}
				finally {
					/* Close connection ---------------------------------------------------------------------------------------------------------------*/
					try {
						loOutStream.close();
						loInStream.close();
						loSocket.close();
					}
					catch( IOException pException ) {
					}
				}
				return lbResult;
			}
		}
		else if( ciExists == 1 ) return true;
		else return false;
	}
	
	
	
	/**
	 * The read limit is ignored because all content is in memory. A mark taken once read() has
	 * passed the last byte stores -1, which reset treats as no mark.
	 */
	public void mark( int piReadlimit ) {
		ciMark = ciPos;
	}
	
	
	
	public boolean markSupported() {
		return true;
	}



	public void reset()
	throws IOException {
		if( cayContent == null ) return;
		if( ciMark == -1 ) ciPos = 0;
		else ciPos = ciMark;
	}



	public int read()
	throws IOException {
		byte lbByte;
		
		
		
		if( ciPos == -2 )
			loadContent();
		
		if( ciPos == -1 || ciPos >= cayContent.length ) return -1;
		lbByte = cayContent[ciPos++];
		
		if( ciPos == cayContent.length )
			ciPos = -1;
		
		// Masking returns the byte 0xFF as 255 rather than -1, which would mean end of stream.
		return lbByte & 0xFF;
	}



	/**
	 * Copies min(remaining, piLength) bytes, so with 10 bytes left and piLength 4 it returns 4. At
	 * the end ciPos stays at the array length, and the next call returns -1.
	 */
	public int read( byte[] pArray, int piOffset, int piLength )
	throws IOException {
		int liLength;
		
		
		
		if( ciPos == -2 )
			loadContent();
		
		if( ciPos != -1 && ciPos < cayContent.length ) {
			liLength = cayContent.length-ciPos;
			liLength = liLength < piLength ? liLength : piLength;
			System.arraycopy( cayContent, ciPos, pArray, piOffset, liLength );
			ciPos += liLength;
			return liLength;
		}
		else return -1;
	}
	
	
	
	/**
	 * A later read fetches the resource again; ciMark and ciExists are kept.
	 */
	public void close() {
		ciPos     = -2;
		cayContent = null;
	}
}
