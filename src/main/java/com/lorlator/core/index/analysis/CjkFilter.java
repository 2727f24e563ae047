package com.lorlator.core.index.analysis;

import org.apache.lucene.analysis.TokenFilter;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.analysis.tokenattributes.PositionIncrementAttribute;

import java.io.IOException;

/**
 * A {@link TokenFilter} that indexes a term holding accented or ligature letters
 * (code points from U+00C4) under each of its spellings: with the letter as written
 * and with its plain replacement (for instance "\u00e4" and "ae"). The spellings are
 * made by {@link BigramIterator} and stand at the position of the original term.
 */
public class CjkFilter extends TokenFilter {

	/**
	 * Replacements of the code points U+00C4 to U+00FF, in order; null where a
	 * code point has none.
	 */
	private static final String[] replacements = {
		"ae", "aa", "ae", "c", "e", "e", "e", "e",          // C4 - CB
		"i", "i", "i", "i", "d", "n", "o", "o",             // CC - D3
		"o", "o", "oe", null, "oe", "u", "u", "u",          // D4 - DB
		"ue", "y", "th", "ss", "a", "a", "a", "a",          // DC - E3
		"ae", "aa", "ae", "c", "e", "e", "e", "e",          // E4 - EB
		"i", "i", "i", "i", "d", "n", "o", "o",             // EC - F3
		"o", "o", "oe", null, "oe", "u", "u", "u",          // F4 - FB
		"ue", "y", "th", "y"                                // FC - FF
	};

	private final CharTermAttribute termAtt = addAttribute(CharTermAttribute.class);
	private final PositionIncrementAttribute posIncAtt = addAttribute(PositionIncrementAttribute.class);

	private BigramIterator pending;
	private State state;

	public CjkFilter(TokenStream input) {
		super(input);
	}

	public static String[] getReplacements() {
		return replacements;
	}

	/**
	 * @return the index of the first character of {@code text} that has a replacement,
	 *         or -1 when there is none
	 */
	public int findSplit(CharSequence text) {
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// Characters below U+00C4 or past the end of the table are never looked up.
			if (c >= 0xC4 && c - 0xC4 < replacements.length && replacements[c - 0xC4] != null) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public final boolean incrementToken() throws IOException {
		// Stacked spellings of the last term are emitted before the next term is read.
		if (pending != null && pending.hasNext()) {
			restoreState(state);
			termAtt.setEmpty().append(pending.next());
			// Increment 0 places every further spelling at the position of the original term.
			posIncAtt.setPositionIncrement(0);
			return true;
		}
		// Cleared so an exhausted iterator is not asked again.
		pending = null;
		if (!input.incrementToken()) {
			return false;
		}
		String term = termAtt.toString();
		// Only the first character with a replacement is found here; the text after it is passed
		// on unchanged.
		int pos = findSplit(term);
		if (pos < 0) {
			return true;
		}
		// Captured before the term is rewritten, so each later spelling restores the original
		// term's attributes.
		state = captureState();
		// The match is one char in U+00C4 to U+00FF, so the code point fills one char and the rest
		// begins at pos + 1.
		pending = new BigramIterator(this, term.subSequence(0, pos), term.codePointAt(pos),
				term.subSequence(pos + 1, term.length()));
		// The first spelling keeps the token's own position increment.
		termAtt.setEmpty().append(pending.next());
		return true;
	}

	@Override
	public void reset() throws IOException {
		super.reset();
		// Dropping pending spellings keeps a reused stream from emitting those of the previous
		// input.
		pending = null;
		state = null;
	}
}
