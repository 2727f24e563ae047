/*
 * Maps a string to its second segment after splitting on a fixed separator, which String.split
 * treats as a regular expression; input that splits into fewer than two segments throws
 * ArrayIndexOutOfBoundsException.
 */
package com.lorlator.appl.progress;

import com.google.common.base.Function;

class SecondSegmentFunction implements Function<String, String> {
	final ProgressContext owner;

	private static final String separator;

	// decodes the obfuscated literal
	static {
		char[] chars = "".toCharArray();
		int[] keys = {69, 75, 114, 72, 170, 212, 228};
		for (int index = 0; index < chars.length; index++) {
			chars[index] = (char) (chars[index] ^ (206 ^ keys[index % 7]));
		}
		separator = new String(chars).intern();
	}

	SecondSegmentFunction(ProgressContext owner) {
		this.owner = owner;
	}

	@Override
	public String apply(String input) {
		String[] items = input.split(separator);
		return items[1];
	}
}
