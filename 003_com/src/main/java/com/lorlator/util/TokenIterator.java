package com.lorlator.util;

import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * Provides an iterator for string tokens. No delimiter tokens are returned.
 * <em>The remove() operation isn't implemented. any call to remove() will
 * cause an an UnsupportedOperationException</em>
 */
class TokenIterator implements Iterator<String> {

	final StringTokenizer tokenizer;
	final TokenCollection owner;

	/**
	 * constructs TokenIterator object.
	 */
	TokenIterator(final TokenCollection owner, final StringTokenizer tokenizer) {
		this.owner = owner;
		this.tokenizer = tokenizer;
	}

	@Override
	public final boolean hasNext() {
		return this.tokenizer.hasMoreTokens();
	}

	@Override
	public final String next() {
		return this.tokenizer.nextToken();
	}

	/**
	 * Always throws an {@code UnsupportedOperationException}.
	 */
	@Override
	public final void remove() {
		throw new UnsupportedOperationException();
	}
}
