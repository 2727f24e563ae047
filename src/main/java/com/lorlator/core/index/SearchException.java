package com.lorlator.core.index;

/**
 * A search of an index that cannot be run; the message says why.
 */
public class SearchException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public SearchException(final String message) {
		super(message);
	}

	/** A search whose request was not built completely. */
	public SearchException() {
		// The message stays null, so code reading it must allow for that.
		super();
	}
}
