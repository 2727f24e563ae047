package com.lorlator.core.index;

/**
 * Thrown when an index is asked for a way of searching it does not offer.
 */
public class IndexUnsupportedException extends UnsupportedOperationException {

	private static final long serialVersionUID = 1L;

	public IndexUnsupportedException(final IndexType indexType) {
		// The message names the index by its enum constant name.
		super("Not supported by the " + indexType + " index");
	}
}
