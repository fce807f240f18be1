/*
 * Wraps a stream and counts the bytes taken through read and skip, so getPosition tells how far
 * the caller has consumed. resetPosition zeroes the count without moving the stream.
 */
package com.brasanix.vcore.io;

import java.io.IOException;
import java.io.InputStream;

public class PositionInputStream extends InputStream {
	private final InputStream coInput;
	private long              clPosition;
	
	
	
	public PositionInputStream( InputStream poInput ) {
		this.clPosition = 0;
		this.coInput     = poInput;
	}
	
	
	
	public long getPosition() {
		return clPosition;
	}
	
	
	
	public void resetPosition() {
		this.clPosition = 0;
	}



	public int read() throws IOException {
		clPosition++;
		return coInput.read();
	}


	
	public int read( byte[] pArray ) throws IOException {
		int liRead;
		
		
		liRead = coInput.read( pArray );
		// A -1 result at end of stream leaves the count unchanged.
		if( liRead != -1 ) clPosition += liRead;
		return liRead;
	}


	
	public int read( byte[] pArray, int piOffset, int piLength ) throws IOException {
		int liRead;
		
		
		liRead = coInput.read( pArray, piOffset, piLength );
		if( liRead != -1 ) clPosition += liRead;
		return liRead;
	}


	
	public int available() throws IOException {
		return coInput.available();
	}



	public void close() throws IOException {
		coInput.close();
	}



	public synchronized void mark( int piReadlimit ) {
		coInput.mark( piReadlimit );
	}



	public boolean markSupported() {
		return coInput.markSupported();
	}



	/**
	 * Rewinding the wrapped stream does not rewind the count, so bytes read again after reset are
	 * counted twice.
	 */
	public synchronized void reset() throws IOException {
		coInput.reset();
	}



	public long skip( long piN ) throws IOException {
		long llRead;
		
		
		llRead = coInput.skip( piN );
		// Only a positive skip moves the count.
		if( llRead > 0 ) clPosition += llRead;
		return llRead;
	}
}
