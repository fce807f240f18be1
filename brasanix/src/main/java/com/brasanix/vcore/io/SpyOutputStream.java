/*
 * Writes each byte or byte array to the wrapped stream first and then echoes it to a PrintStream.
 * It logs "<Flushing>" after each flush is passed on.
 */
package com.brasanix.vcore.io;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

/**
 * Flux java qui permet de monitorer un flux de sortie.
 */
public class SpyOutputStream extends OutputStream {
	private final OutputStream coOutput;
	private final PrintStream  coSpyStream;
	
	
	
	public SpyOutputStream( OutputStream poOutput, PrintStream poSpyStream ) {
		this.coOutput   = poOutput;
		this.coSpyStream = poSpyStream;
	}
	
	
	
	public void write( int piByte ) throws IOException {
		coOutput.write( piByte );
		// Echoing after the write means a write that throws is never echoed.
		coSpyStream.print( (char)piByte );
	}
	
	
	
	public void write( byte[] pArray )
	throws IOException {
		coOutput.write( pArray );
        // Array echoes are decoded with the platform default charset.
        coSpyStream.print( new String( pArray ) );
	}


	
	public void write( byte pArray[], int piOffset, int piLength )
	throws IOException {
		coOutput.write( pArray, piOffset, piLength );
		coSpyStream.print( new String( pArray, piOffset, piLength ) );
	}

	
	
	public void flush()
	throws IOException {
		coOutput.flush();
		coSpyStream.println( "<Flushing>" );
	}
}
