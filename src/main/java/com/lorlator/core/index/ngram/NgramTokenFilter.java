package com.lorlator.core.index.ngram;

import java.io.IOException;
import java.util.Iterator;

import org.apache.lucene.analysis.TokenFilter;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.analysis.tokenattributes.PositionIncrementAttribute;

/**
 * Indexes a word with umlauts or sharp s in all its spellings: each such letter both as it is
 * and as its transliteration (ä as "ae", ß as "ss"), so that a search for either spelling finds
 * it. The spellings share the word's position.
 */
public final class NgramTokenFilter extends TokenFilter {

	/**
	 * Lowest code point with a transliteration; a letter's TABLE index is its code point minus
	 * this.
	 */
	private static final int FIRST = 0xc4;

	/** Transliterations by code point, from U+00C4; null where a letter has none. */
	private static final String[] TABLE = new String[0xfc - FIRST + 1];

	static {
		// The table spans 0xfc - 0xc4 + 1 = 57 slots, and only these seven are set.
		TABLE[0xc4 - FIRST] = "Ae";
		TABLE[0xd6 - FIRST] = "Oe";
		TABLE[0xdc - FIRST] = "Ue";
		TABLE[0xdf - FIRST] = "ss";
		TABLE[0xe4 - FIRST] = "ae";
		TABLE[0xf6 - FIRST] = "oe";
		TABLE[0xfc - FIRST] = "ue";
	}

	private final CharTermAttribute term = addAttribute(CharTermAttribute.class);
	private final PositionIncrementAttribute position = addAttribute(PositionIncrementAttribute.class);
	private Iterator<CharSequence> spellings;

	public NgramTokenFilter(TokenStream input) {
		super(input);
	}

	/**
	 * Returns the shared array itself, not a copy, so a write to it affects every filter.
	 */
	public static String[] getTable() {
		return TABLE;
	}

	/** The index of the first letter with a transliteration, or -1. */
	int findSeparator(CharSequence text) {
		for (int i = 0; i < text.length(); i++) {
			int c = text.charAt(i);
			// Both bounds keep c - FIRST inside TABLE; chars outside 0xc4..0xfc never match.
			if (c >= FIRST && c - FIRST < TABLE.length && TABLE[c - FIRST] != null) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public boolean incrementToken() throws IOException {
		// Pending spellings of the last word come before the next input token, at increment 0 so
		// they share its position.
		if (spellings != null && spellings.hasNext()) {
			term.setEmpty().append(spellings.next());
			position.setPositionIncrement(0);
			return true;
		}
		// Cleared so an exhausted iterator is not asked again.
		spellings = null;
		if (!input.incrementToken()) {
			return false;
		}
		String word = term.toString();
		int separator = findSeparator(word);
		if (separator >= 0) {
			spellings = new NgramIterator(this, word.subSequence(0, separator), word.codePointAt(separator),
					word.subSequence(separator + 1, word.length()));
			// The first spelling replaces the token and keeps the input's position increment. A
			// word without such a letter passes through unchanged.
			term.setEmpty().append(spellings.next());
		}
		return true;
	}

	@Override
	public void reset() throws IOException {
		// Drops leftover spellings so a reused stream does not emit words of the previous text.
		super.reset();
		spellings = null;
	}
}
