/*
 * Passes every read through to the wrapped stream and echoes the bytes returned to a PrintStream,
 * printing "<EOF>" when a read reports end of stream. The other methods delegate without echoing.
 */
package com.brasanix.vcore.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;

/**
 * Flux java qui permet de monitorer un flux d'entrée.
 */
public class SpyInputStream extends InputStream {
    private final InputStream  coInput;
    private final PrintStream coSpyStream;
    
    
    
    public SpyInputStream(	InputStream poInput, PrintStream poSpyStream ) {
        this.coInput     = poInput;
        this.coSpyStream = poSpyStream;
    }



    public int read() throws IOException {
        int liChar;


        liChar = coInput.read();
		// Each byte is cast straight to char, so it prints as that code point rather than as
		// decoded text.
		if( liChar == -1 )
			coSpyStream.println( "<EOF>" );
		else coSpyStream.print( (char)liChar );
		return liChar;
    }



    public int read( byte[] pArray ) throws IOException {
        int liRead;


        liRead = coInput.read( pArray );
		// Only the liRead bytes actually filled are echoed, decoded with the platform default
		// charset; the three-argument read does the same starting at piOffset.
		if( liRead == -1 )
			coSpyStream.println( "<EOF>" );
		else coSpyStream.print( new String( pArray, 0, liRead ) );
		return liRead;
    }
    
    
    
    public int read( byte[] pArray, int piOffset, int piLength ) throws IOException {
        int liRead;


        liRead = coInput.read( pArray, piOffset, piLength );
		if( liRead == -1 )
			coSpyStream.println( "<EOF>" );
		else coSpyStream.print(new String( pArray, piOffset, liRead ) );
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



    public synchronized void reset() throws IOException {
        // Bytes read again after reset are echoed again.
        coInput.reset();
    }



    public long skip( long piN ) throws IOException {
        // Skipped bytes are not echoed.
        return coInput.skip( piN );
    }
}
