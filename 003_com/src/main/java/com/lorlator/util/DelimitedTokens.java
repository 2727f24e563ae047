/*
 * Splits text into tokens at any character of delimiters. Each iterator, size or isEmpty call
 * starts a fresh StringTokenizer.
 */
package com.lorlator.util;

import java.util.StringTokenizer;

final class DelimitedTokens extends TokenCollection {

	private static final long serialVersionUID = 7200506569268061386L;

	final String delimiters;
	final String text;

	DelimitedTokens(final String text, final String delimiters) {
		// The parent's tag constructor ignores its argument, so null is enough here.
		super(null);
		this.text = text;
		this.delimiters = delimiters;
	}

	@Override
	final StringTokenizer newTokenizer() {
		return new StringTokenizer(text, delimiters);
	}
}
