/*
 * Iterates the text pieces produced when a SplitFilter splits a token. A leaf node (codePoint 0)
 * yields its text once. A split node holds the text before a split character, that character, and
 * a chained iterator built recursively over the remainder through owner.indexOfSplit. Each next
 * call joins the prefix, separator and the chain's next piece in one reused StringBuilder. Pending
 * flags travel down the chain through setPending.
 */
package com.lorlator.core.index.a;

import com.lorlator.view.ViewContext;

import java.util.Iterator;

class SplitIterator implements Iterator<CharSequence> {
	final SplitFilter owner;
	private final CharSequence text;
	private final int codePoint;
	private final SplitIterator rest;
	/**
	 * Reused by every next call and returned directly, so a caller must copy a result before
	 * calling next again.
	 */
	private StringBuilder buffer;
	private boolean pending;
	private static final String tag;

	// unmasks the string constant
	static {
		final char[] chars = "".toCharArray();

		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 7) {
				case 0:
					mask = 43;
					break;
				case 1:
					mask = 248;
					break;
				case 2:
					mask = 253;
					break;
				case 3:
					mask = 156;
					break;
				case 4:
					mask = 12;
					break;
				case 5:
					mask = 156;
					break;
				default:
					mask = 148;
					break;
			}
			chars[i] = (char) (chars[i] ^ (241 ^ mask));
		}

		tag = (new String(chars)).intern();
	}

	public SplitIterator(SplitFilter owner, CharSequence text) {
		this.owner = owner;
		pending = true;

		this.text = text;
		codePoint = 0;
		rest = null;
	}

	public SplitIterator(SplitFilter owner, CharSequence text, int codePoint, CharSequence rest) {
		final int[] codePoints = TextAnalyzer.getTable();
		this.owner = owner;
		pending = true;

		this.text = text;
		this.codePoint = codePoint;
		this.rest = createSplits(owner, rest, codePoints);
		buffer = new StringBuilder();
	}

	/**
	 * Returns a split node only when owner.indexOfSplit finds a position and TextAnalyzer's table
	 * is null; otherwise it returns a leaf over the whole remainder.
	 */
	private SplitIterator createSplits(SplitFilter owner, CharSequence rest, int[] codePoints) {
		final int i = owner.indexOfSplit(rest);
		if (0 <= i) {
			final SplitIterator split = new SplitIterator(owner, rest.subSequence(0, i), Character.codePointAt(rest, i), rest.subSequence(i + 1, rest.length()));
			if (codePoints == null)
				return split;
			ViewContext.log(tag);
		}
		return new SplitIterator(owner, rest);
	}

	@Override
	public boolean hasNext() {
		return pending || (rest != null && rest.hasNext());
	}

	@Override
	public CharSequence next() {
		final int[] codePoints = TextAnalyzer.getTable();
		// Leaf: yields its text unchanged and is then exhausted unless setPending re-arms it.
		if (codePoint == 0) {
			pending = false;
			return text;
		}
		buffer.setLength(0);
		buffer.append(text);

		// Example: text "a", separator '-', and a leaf over "b" where no split is found: the first
		// call builds "a-b", and the exhausted leaf makes setPending clear this node and re-arm
		// the leaf.
		if (pending) {
			buffer.appendCodePoint(codePoint);
			buffer.append(rest.next());
			if (!rest.hasNext()) {
				setPending(false);
				if (codePoints != null) {
					buffer.append(SplitFilter.getTable()[codePoint - 196]);
					buffer.append(rest.next());
				}
			}
		} else {

			buffer.append(SplitFilter.getTable()[codePoint - 196]);
			buffer.append(rest.next());
		}

		return buffer;
	}

	/**
	 * Forwards a re-arm to the next node so its piece can be produced again on a later call; a
	 * leaf has no chain to forward to.
	 */
	private void setPending(boolean b) {
		pending = b;
		if (codePoint == 0)
			return;
		rest.setPending(true);
	}

	@Override
	public void remove() {
		throw new AssertionError();
	}
}
