package com.brasanix.vcore.protocols;

import java.io.IOException;

/**
 * Special kind of exception to be used to indicate that a resource could not be found.
 * 
 *
 */
public class ResourceNotFoundException extends IOException {

	/**
	 * Creates a new instance of ResourceNotFoundException.
	 */
	public ResourceNotFoundException() {
		// Extends IOException, so URL handlers can throw it from openConnection without declaring
		// anything new.
		super();
	}

	/**
	 * Creates a new instance of ResourceNotFoundException.
	 * 
	 * @param pSMessage The error message
	 */
	public ResourceNotFoundException(final String pSMessage) {
		super(pSMessage);
	}
}
