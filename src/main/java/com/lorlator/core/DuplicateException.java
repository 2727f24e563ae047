package com.lorlator.core;

/**
 * Thrown where a record that is to be made new stands already (a DI number on the system already).
 */
public class DuplicateException extends Exception {

	/**
	 * Fixed serial id; this exception carries no message or cause.
	 */
	private static final long serialVersionUID = 1L;

	public DuplicateException() {
	}
}
