package com.brasanix.vcore.protocols.classpath;

import com.brasanix.vcore.protocols.ResourceNotFoundException;

import java.io.IOException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * Handler designed for getting classpath resources from an URL, such (e.g) that
 * <br><br>
 *      classpath:com/brasanix/vcore/resources/MyResource.gif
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
        // The text from piStart to piLimit becomes the path, while the other parts are copied from
        // the URL, e.g. "classpath:com/x/A.gif" has the path "com/x/A.gif".
        setURL(poURL, poURL.getProtocol(), poURL.getHost(), poURL.getPort(), poURL.getAuthority(), poURL.getUserInfo(), piSpec.substring(piStart, piLimit),
        	   poURL.getQuery(), poURL.getRef());
    }
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected URLConnection openConnection(final URL poURL) throws IOException {
		// A null proxy selects the plain openConnection branch below.
		return openConnection(poURL, null);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected URLConnection openConnection(final URL poURL, final Proxy poProxy) throws IOException {
		String lSPath = poURL.getPath();
		
		// Class loader resource names take no leading slash, so "/a/b.gif" becomes "a/b.gif".
		if (lSPath.startsWith("/"))
			lSPath = lSPath.substring(1);
		
		// The loader can be null for a class loaded by the bootstrap loader, hence the
		// system-loader branch.
		ClassLoader loClassLoader = this.getClass().getClassLoader();
		URL loURL;
		
		// trying to get the proper class loader first..
		if (loClassLoader != null) {
			
			// if failed, the system would then be used
			loURL = loClassLoader.getResource(lSPath);
			if (loURL == null) {
				// Falls back to the system class loader when this handler's loader does not see
				// the resource.
				loURL = ClassLoader.getSystemResource(lSPath);
			}
		} else {
			loURL = ClassLoader.getSystemResource(lSPath);
		}
		
		// no resources found with the given path
		if (loURL == null) {
			// Raised without a message when neither loader finds the path.
			throw new ResourceNotFoundException();
		}
		
		// file found : return the opened connection
		if (poProxy == null) {
			// The connection comes from the resolved URL's own protocol, e.g. file: or jar:.
			return loURL.openConnection();
			
		} else {
			return loURL.openConnection(poProxy);
		}
	}
}
