package com.lorlator.appl;

/**
 * Exception signalling application runtime panic
 */
public class ApplicationException extends RuntimeException {
	/**
	 * Serialization id
	 */
	private static final long serialVersionUID = 1L;
}
