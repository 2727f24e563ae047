package com.lorlator.exception;

/**
 * A catalog operation that cannot be done: an item that is missing, locked or in a state that
 * forbids the change.
 */
public class CatalogException extends Exception {

	private static final long serialVersionUID = 6622373807151417725L;

	/**
	 * A checked exception; this form carries no message, so getMessage gives null.
	 */
	public CatalogException() {
	}

	public CatalogException(String message) {
		super(message);
	}

}
