package com.weltatro.locationdetector.lib.exception;

/**
 * Exception encapsulating any other type of exception
 * 
 * 
 */
public class ParsingException extends Exception {

	private static final long serialVersionUID = -8164330511090215266L;

	/**
	 * Keeps the underlying exception as the cause so its stack trace is not lost.
	 */
	public ParsingException(String message, Throwable cause) {
		super(message, cause);
	}
}
