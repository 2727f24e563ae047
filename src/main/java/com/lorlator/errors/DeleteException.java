package com.lorlator.errors;

/**
 * Thrown when a record cannot be deleted.
 */
public class DeleteException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * A checked exception, so callers must handle or declare a refused delete.
	 */
	public DeleteException(String message) {
		super(message);
	}
}
