/*
 * Splits a string on a fixed delimiter and returns its second field as a Guava Function; the
 * delimiter is computed once in a static initializer.
 */
package com.lorlator.appl.enrollment3;

import com.google.common.base.Function;

/**
 * Returns the second field of a delimited value.
 */
class DelimitedFieldExtractor implements Function<String, String> {
	@Override
	public String apply(String source) {
		final String[] frags = source.split(delimiter);
		// split treats the delimiter as a regular expression, and input that yields fewer than two
		// fragments throws ArrayIndexOutOfBoundsException here.
		return frags[1];
	}

	private static final String delimiter;
	static {
		char[] data = "".toCharArray();
		for (int i = 0, j = data.length; i < j; ++i) {
			final int key;
			switch (i % 7) {
			case 0:
				key = 234;
				break;
			case 1:
				key = 206;
				break;
			case 2:
				key = 47;
				break;
			case 3:
				key = 11;
				break;
			case 4:
				key = 120;
				break;
			case 5:
				key = 114;
				break;
			default:
				key = 26;
				break;
			}
			// Each char is XORed with 178 and a key that repeats every seven positions, so
			// position 8 uses the key of case 1.
			data[i] ^= 178 ^ key;
		}
		delimiter = new String(data).intern();
	}

	final MatchContext session;

	DelimitedFieldExtractor(MatchContext matchContext) {
		session = matchContext;
	}
}
