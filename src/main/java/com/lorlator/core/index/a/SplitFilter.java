package com.lorlator.core.index.a;

import java.io.IOException;
import java.util.Iterator;

import org.apache.lucene.analysis.TokenFilter;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.analysis.tokenattributes.PositionIncrementAttribute;

/**
 * Adds to each token holding umlauts or sharp s its spellings with these written out
 * (ä as ae, ß as ss, ...), at the same position, so that either spelling finds it.
 */
final class SplitFilter extends TokenFilter {

	/** The first code point the table covers. */
	private static final int FIRST = 196;

	/** The written-out spelling of each code point from FIRST on; null where it has none. */
	private static final String[] table = new String[253 - FIRST];

	static {
		table['\u00c4' - FIRST] = "Ae";
		table['\u00d6' - FIRST] = "Oe";
		table['\u00dc' - FIRST] = "Ue";
		table['\u00df' - FIRST] = "ss";
		table['\u00e4' - FIRST] = "ae";
		table['\u00f6' - FIRST] = "oe";
		table['\u00fc' - FIRST] = "ue";
	}

	private final CharTermAttribute termAttribute = addAttribute(CharTermAttribute.class);
	private final PositionIncrementAttribute positionAttribute = addAttribute(PositionIncrementAttribute.class);

	private Iterator<CharSequence> spellings;
	private State state;

	SplitFilter(final TokenStream input) {
		super(input);
	}

	static String[] getTable() {
		return table;
	}

	/** The index of the first character of the text that has another spelling; -1 where none has. */
	int indexOfSplit(final CharSequence text) {
		for (int i = 0; i < text.length(); i++) {
			// Characters below FIRST give a negative index and are skipped, like those past the
			// end of the table.
			final int c = text.charAt(i) - FIRST;
			if (c >= 0 && c < table.length && table[c] != null) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public boolean incrementToken() throws IOException {
		// Stacks the remaining spellings of the last token before the next token is read.
		if (spellings != null && spellings.hasNext()) {
			// Restores the original token's attributes, offsets included; the term is then
			// replaced, and increment 0 puts the spelling at the same position.
			restoreState(state);
			termAttribute.setEmpty().append(spellings.next());
			positionAttribute.setPositionIncrement(0);
			return true;
		}
		// Cleared so that an exhausted iterator is not asked again.
		spellings = null;
		if (!input.incrementToken()) {
			return false;
		}
		// Only the first character with another spelling is located here; the rest of the term
		// goes to the iterator as it stands.
		final int i = indexOfSplit(termAttribute);
		if (i >= 0) {
			final String term = termAttribute.toString();
			spellings = new SplitIterator(this, term.substring(0, i), term.charAt(i), term.substring(i + 1));
			// Captured before the term is overwritten, so each later spelling starts from the
			// original token's attributes.
			state = captureState();
			// the first spelling is the token as it stands
			termAttribute.setEmpty().append(spellings.next());
		}
		return true;
	}

	@Override
	public void reset() throws IOException {
		super.reset();
		// Dropping the leftover spellings keeps a reused stream from emitting those of the
		// previous input.
		spellings = null;
		state = null;
	}
}
