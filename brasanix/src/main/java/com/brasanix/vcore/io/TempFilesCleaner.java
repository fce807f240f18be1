/*
 * Runs as a minimum-priority daemon thread. After each sleep of the delay, it deletes plain files
 * whose whole name matches the regex paired by index with their directory and whose last change is
 * at least that delay old. Both constructors fill the same directory and matcher arrays, one from
 * rows of path and pattern and the other from configuration under a key prefix. stopCleaning ends
 * the loop after the current sleep and pass.
 */
package com.brasanix.vcore.io;

import com.brasanix.vcore.util.Configuration;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TempFilesCleaner extends Thread {
	private final long          clDelay;
	private final File[]      caoDirs;
	private final Matcher[]   caoPatterns;
	private volatile boolean  cbStop;
	
	
	
	/**
	 * Row [0] is a directory path and [1] a regex; piDelay is in seconds.
	 */
	public TempFilesCleaner( String[][] paSFilePatterns, int piDelay )
	throws FileNotFoundException {
		if( paSFilePatterns == null ) throw new NullPointerException( "null paSFilePatterns" );
		if( paSFilePatterns.length == 0 ) throw new IllegalArgumentException( "le tableau des patterns ne doit pas être vide." );
		
		// The long literal keeps the product from overflowing int, so 3600 seconds gives 3600000
		// ms.
		clDelay        = piDelay*1000L;
		caoDirs      = new File[paSFilePatterns.length];
		caoPatterns = new Matcher[paSFilePatterns.length];
		
		for( int i=paSFilePatterns.length; i-->0; ) {
			caoDirs[i] = new File( paSFilePatterns[i][0] );
			if( !caoDirs[i].exists() ) throw new FileNotFoundException( paSFilePatterns[i][0] );
			if( !caoDirs[i].isDirectory() ) throw new IllegalArgumentException( "Le fichier '"+paSFilePatterns[i][0]+"' doit être un répertoire." );
			caoPatterns[i] = Pattern.compile( paSFilePatterns[i][1] ).matcher( "" );
		}
		setDaemon( true );
		setPriority( MIN_PRIORITY );
	}
	
	
	
	/**
	 * Directories come from the keys of the "/patterns" map and are resolved through
	 * ResourceResolver; a lookup failure or a null result is reported as FileNotFoundException.
	 */
	public TempFilesCleaner( String pSKeyPrefix )
	throws FileNotFoundException {
		Map<String,String> loPatterns;
		String                   lSDir;
		ResourceResolver       loResolver;
		int                           i;
		
		
		
		loPatterns = (Map<String,String>)Configuration.getMap( pSKeyPrefix + "/patterns" );
		
		if( loPatterns == null ) throw new NullPointerException( "Patterns not found" );
		if( loPatterns.isEmpty() ) throw new IllegalArgumentException( "le tableau des patterns ne doit pas être vide." );
		
		clDelay        = Configuration.getInt( pSKeyPrefix + "/delay" )*1000L;
		caoDirs      = new File[loPatterns.size()];
		caoPatterns = new Matcher[loPatterns.size()];
		
		loResolver = ResourceResolver.getInstance();
		
		i = 0;
		for( Map.Entry<String,String> loEntry : loPatterns.entrySet() ) {
			lSDir = loEntry.getKey();
			try {
				caoDirs[i] = loResolver.resolveResourceFile( lSDir );
				if( caoDirs[i] == null ) throw new FileNotFoundException( lSDir );
				if( !caoDirs[i].isDirectory() ) throw new IllegalArgumentException( "Le fichier '"+lSDir+"' doit être un répertoire." );
			}
			catch( IOException leNotFound ) {
				throw new FileNotFoundException( lSDir );
			}
			caoPatterns[i++] = Pattern.compile( loEntry.getValue() ).matcher( "" );
		}
		setDaemon( true );
		setPriority( MIN_PRIORITY );
	}
	
	
	
	public void run() {
		File[]          laoDirs;
		Matcher[]    laoPatterns;
		File[]      laoContent;
		long       llTimestamp;
		
		
		
		// The flag is cleared at start, so a stopCleaning call made before run begins is
		// overwritten.
		cbStop      = false;
		laoDirs     = caoDirs;
		laoPatterns = caoPatterns;
		
		while( !cbStop ) {
			// An interrupt only cuts the current sleep short; the loop continues.
			try { sleep( clDelay ); } catch( InterruptedException pException ) { }
			llTimestamp = System.currentTimeMillis();
			for( int i=laoDirs.length; i-->0; ) {
				laoContent = laoDirs[i].listFiles();
				if( laoContent == null ) continue;
				for( int j=laoContent.length; j-->0; ) {
					if( laoContent[j].isFile() ) {
						laoPatterns[i].reset( laoContent[j].getName() );
						// With a 60 s delay, a matching file changed 90 s before the pass is 90000
						// ms old, which is at least 60000 ms, so it is deleted.
						if( laoPatterns[i].matches() && ( llTimestamp-laoContent[j].lastModified() ) >= clDelay )
							laoContent[j].delete();
					}
				}
			}
		}
	}
	
	
	
	public void stopCleaning() {
		cbStop = true;
	}
}
