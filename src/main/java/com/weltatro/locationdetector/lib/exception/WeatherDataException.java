package com.weltatro.locationdetector.lib.exception;

/**
 * Exception raised when working with weather data fails
 * 
 * 
 */
public class WeatherDataException extends Exception {

	private static final long serialVersionUID = -8132852561192412128L;

	/**
	 * Keeps the underlying exception as the cause so its stack trace is not lost.
	 */
	public WeatherDataException(String message, Throwable cause) {
		super(message, cause);
	}
}
