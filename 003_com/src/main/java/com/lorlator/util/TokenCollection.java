package com.lorlator.util;

import java.io.Serializable;
import java.util.AbstractCollection;
import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * A read-only view of the tokens in a string; every call makes a fresh tokenizer, so size and
 * isEmpty rescan the text.
 */
abstract class TokenCollection extends AbstractCollection<String> implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Private, so subclasses must come through the package constructor that takes
	 * WhitespaceTokens.
	 */
	private TokenCollection() {
		super();
	}

	abstract StringTokenizer newTokenizer();

	/**
	 * @return a string iterator over the substrings, considering the tokenizing
	 *         delimiters of the <code>TokenCollection</code>.
	 */
	@Override
	public final Iterator<String> iterator() {
		return new TokenIterator(this, newTokenizer());
	}

	/**
	 * @return true if there are no tokens found.
	 */
	@Override
	public final boolean isEmpty() {
		return newTokenizer().hasMoreTokens() == false;
	}

	/**
	 * @return the number of substrings, considering the tokenizing delimiters of
	 *         the <code>TokenCollection</code>.
	 */
	@Override
	public final int size() {
		// Counts by scanning the whole text, so the cost grows with text length on every call.
		return newTokenizer().countTokens();
	}

	TokenCollection(final WhitespaceTokens tokens) {
		this();
	}

}
