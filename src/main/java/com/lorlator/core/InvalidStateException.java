package com.lorlator.core;

/**
 * Thrown where a request doesn't fit the state of what it acts on (a reserved number, a missing target).
 */
public class InvalidStateException extends Exception {

	private static final long serialVersionUID = 1L;

	public InvalidStateException() {
	}
}
