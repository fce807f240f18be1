/*
 * Holds one process-wide resolver in a static field. getInstance installs an
 * ApplicationResourceResolver whenever it finds none, and subclasses replace it through
 * registerInstance. The abstract methods map a resource name to a URL, a File, an open stream or a
 * locality test.
 */
package com.brasanix.vcore.io;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Service qui permet de retrouver une ressource à partir d'un nom à priori indépendant de la plate-forme.
 */
public abstract class ResourceResolver {
	private static ResourceResolver coInstance;
	
	
	
	public static ResourceResolver getInstance() {
		if( coInstance == null ) 
			registerInstance( new ApplicationResourceResolver() );
		return coInstance;
	}
	
	
	
	protected static void registerInstance( ResourceResolver poResolver ){
		coInstance = poResolver;
	}
	
	
	
	public abstract URL resolveResourceURL( String pSResource )
	throws IOException;
	
	
	
	public abstract File resolveResourceFile( String pSFile )
	throws IOException;
	
	
	
	public abstract InputStream openResourceStream( String pSResource )
	throws IOException;
	
	
	
	public abstract boolean isLocalResource( String pSResource )
	throws IOException;
}
