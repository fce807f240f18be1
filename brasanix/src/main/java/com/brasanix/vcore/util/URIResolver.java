package com.brasanix.vcore.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * Resolves URIs to input streams.
 */
public interface URIResolver {
	/**
	 * Resolve this URI to an input stream.
	 */
	InputStream resolve(String pSUri) throws IOException;
}
