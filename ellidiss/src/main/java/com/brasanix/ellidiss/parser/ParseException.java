/*
 * Checked exception raised when analysing a file fails; every constructor passes its message and
 * cause straight to Exception.
 */
package com.brasanix.ellidiss.parser;

/**
 * Exception levée lors de l'analyse d'un fichier.
 */
public class ParseException extends Exception
{
	
	static final long serialVersionUID = 0;
	
	public ParseException() {
	}

	public ParseException(String message, Throwable cause) {
		super(message, cause);
	}

	public ParseException(String message) {
		super(message);
	}

	public ParseException(Throwable cause) {
		super(cause);
	}
}
