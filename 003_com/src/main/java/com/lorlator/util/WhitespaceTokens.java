/*
 * Splits text at StringTokenizer's default whitespace characters. Each iterator, size or isEmpty
 * call builds a new tokenizer.
 */
package com.lorlator.util;

import java.util.StringTokenizer;

final class WhitespaceTokens extends TokenCollection {

	private static final long serialVersionUID = 7200506569268061386L;

	final String text;

	WhitespaceTokens(final String text) {
		super(null);
		this.text = text;
	}

	@Override
	final StringTokenizer newTokenizer() {
		return new StringTokenizer(text);
	}
}
