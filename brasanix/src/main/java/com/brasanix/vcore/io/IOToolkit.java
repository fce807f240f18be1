/*
 * Static helpers: the three lookups delegate to the shared ResourceResolver instance, mkdirs
 * creates the parent directories of a path, and transfer copies one stream into another.
 */
package com.brasanix.vcore.io;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public final class IOToolkit {
	private IOToolkit() {
	}
	
	
	
	public static InputStream openResource( String pSResource )
	throws IOException {
		return ResourceResolver.getInstance().openResourceStream( pSResource );
	}
	
	
	
	public static URL findResource( String pSResource )
	throws IOException {
		return ResourceResolver.getInstance().resolveResourceURL( pSResource );
	}
	
	
	
	public static File findFile( String pSFile )
	throws IOException {
		return ResourceResolver.getInstance().resolveResourceFile( pSFile );
	}
	
	
	
	/**
	 * Cuts at the later of the last '/' and the last '\', so "a/b\c.txt" creates "a/b". A path
	 * with no separator returns false without touching the disk, and an existing parent also gives
	 * false from File.mkdirs.
	 */
	public static boolean mkdirs( String pSPath ) {
		int liPos;
		
		
		
		liPos = pSPath.lastIndexOf( '/' );
		liPos = Math.max( liPos, pSPath.lastIndexOf( '\\' ) );
		
		if( liPos == -1 )
			return false;
		else
			return new File( pSPath.substring( 0, liPos ) ).mkdirs();
	}
    
    
    
    public static void transfer( InputStream poInput, OutputStream poOutput )
    throws IOException {
    	transfer( poInput, poOutput, 32768 );
    }


        
    
    public static void transfer( InputStream poInput, OutputStream poOutput, int piInternalBufferSize )
    throws IOException {
    	byte[] layData;
        int    liRead;
        
        
        
        layData = new byte[piInternalBufferSize];
        
        // Reads until -1 and then flushes, but closes neither stream.
        while ( ( liRead = poInput.read( layData ) ) != -1 ) {
			poOutput.write( layData, 0, liRead );
		}
        poOutput.flush();
    }
}
