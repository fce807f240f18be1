/*
 * Resolves config URLs by treating the URL path as a configuration key, reading that key's string
 * value through Configuration.getString, and opening a connection to the value parsed as a URL.
 * parseURL sets the path to the spec text between start and limit, and both openConnection forms
 * end in the proxy-taking one.
 */
package com.brasanix.vcore.protocols.config;

import com.brasanix.vcore.protocols.ResourceNotFoundException;
import com.brasanix.vcore.util.Configuration;

import java.io.IOException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * Handler designed for getting resources whose URL is stored in the application {@link Configuration}.
 * <br><br>
 * For Instance :<pre>
 *      config:myapp.source.file</pre>
 *      
 * 
 *
 */
public class Handler extends URLStreamHandler {

	/*------------------------------------------------------------------------------------------------*\
	|* 												URLStreamHandler										*|
	\*------------------------------------------------------------------------------------------------*/
	
	/**
	 * {@inheritDoc}
	 */
	@Override
    protected void parseURL(final URL poURL, final String piSpec, final int piStart, final int piLimit) {
        // Host, port, authority, user info, query and ref are copied from the URL as it stands, so
        // only the path changes and the key text is stored as given.
        setURL(poURL, poURL.getProtocol(), poURL.getHost(), poURL.getPort(), poURL.getAuthority(), poURL.getUserInfo(), piSpec.substring(piStart, piLimit),
        	   poURL.getQuery(), poURL.getRef());
    }
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected URLConnection openConnection(final URL poURL) throws IOException {
		// A null proxy makes the other method use the plain openConnection on the resolved URL.
		return openConnection(poURL, null);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected URLConnection openConnection(final URL poURL, final Proxy poProxy) throws IOException {
		// For config:myapp.source.file the key looked up is myapp.source.file.
		String lSPath = Configuration.getString(poURL.getPath());
		
		// A missing key ends in ResourceNotFoundException, an IOException, before any URL is
		// built.
		if (lSPath == null) {
			throw new ResourceNotFoundException();
		}
		
		// file found : return the opened connection
		if (poProxy == null) {
			// The configured value must be an absolute URL string, or new URL throws
			// MalformedURLException.
			return new URL(lSPath).openConnection();
			
		} else {
			return new URL(lSPath).openConnection(poProxy);
		}
	}
}
