package com.lorlator.error;

/**
 * A record that was looked up by its key is not there.
 */
public class RecordNotFoundException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public RecordNotFoundException() {
		// Every instance has the same fixed message; it names no key.
		super("Record not found");
	}
}
