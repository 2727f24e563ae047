/*
 * Gives each thread its own SimpleDateFormat built from DATE_PATTERN, because SimpleDateFormat
 * holds mutable state while it formats and parses. The pattern is computed once at class load.
 * Each thread's formatter is created lazily on that thread's first get() and reused afterwards.
 */
package com.lorlator.core.index;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

final class ThreadLocalDateFormat extends ThreadLocal<DateFormat> {
	private static final String DATE_PATTERN;

	static {
		char[] chars = "".toCharArray();
		int length = chars.length;
		int index = 0;
		// a string of at most one character is decoded before the length is checked
		boolean decodeNext = length <= 1;
		while (decodeNext || index < length) {
			int mask;
			switch (index % 7) {
				case 0:
					mask = 31;
					break;
				case 1:
					mask = 47;
					break;
				case 2:
					mask = 160;
					break;
				case 3:
					mask = 58;
					break;
				case 4:
					mask = 60;
					break;
				case 5:
					mask = 227;
					break;
				default:
					mask = 204;
					break;
			}
			chars[index] = (char) (chars[index] ^ (68 ^ mask));
			index++;
			decodeNext = false;
		}
		DATE_PATTERN = new String(chars).intern();
	}
	
	@Override protected DateFormat initialValue() {
		// Called once per thread, so every thread gets a separate formatter instance with the same
		// pattern.
		return new SimpleDateFormat(DATE_PATTERN);
	}
}
