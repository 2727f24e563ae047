package com.lorlator.errors;

/**
 * Thrown when a record cannot be saved: its input is not acceptable or the store refused it.
 */
public class SaveException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * A checked exception, so every caller of a save must handle or declare it.
	 */
	public SaveException(String message) {
		super(message);
	}
}
