package com.lorlator.exception;

/**
 * The current user may not reach the item asked for, or the item cannot be found for them.
 */
public class AccessException extends RuntimeException {

	private static final long serialVersionUID = 4815539728064210581L;

	/**
	 * Leaves the message null; the other constructor carries one.
	 */
	public AccessException() {
	}

	public AccessException(String message) {
		super(message);
	}
}
