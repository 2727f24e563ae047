/*
 * Guava predicate that accepts a column only when its name starts with a fixed prefix, which is
 * computed once at class load by running a literal through the private decode routine.
 */
package com.lorlator.dao.binders;

import com.google.common.base.Predicate;

class PrefixPredicate implements Predicate<QuestionColumn> {

	final ColumnSource source;

	/**
	 * Computed during static initialisation, so decode runs once per class load, and the result is
	 * interned.
	 */
	private static final String PREFIX = decode("");

	PrefixPredicate(final ColumnSource source) {
		this.source = source;
	}

	// XOR-decodes a packed string literal with a rotating seven-entry key.
	private static String decode(final String packed) {
		final char[] chars = packed.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			final int mask;
			switch (i % 7) {
				case 0:
					mask = 44;
					break;
				case 1:
					mask = 163;
					break;
				case 2:
					mask = 237;
					break;
				case 3:
					mask = 255;
					break;
				case 4:
					mask = 186;
					break;
				case 5:
					mask = 24;
					break;
				default:
					mask = 221;
					break;
			}
			// Combines 101 with the position's mask before XORing, and because XOR undoes itself,
			// running the same routine twice returns the input.
			chars[i] = (char) (chars[i] ^ (101 ^ mask));
		}
		return new String(chars).intern();
	}

	@Override
	public boolean apply(final QuestionColumn key) {
		// The match is case-sensitive, and a null name would throw NullPointerException.
		return key.getName().startsWith(PREFIX);
	}

}
