/*
 * Static utility that rewrites control characters, non-ASCII characters and a listed set as
 * backslash-prefixed lowercase hex bytes, leaving all other characters as they are.
 */
package com.lorlator.auth;

import com.google.common.base.CharMatcher;
import com.google.common.base.Charsets;
import com.google.common.io.BaseEncoding;

public final class StringEscaper
{
	private static final CharMatcher	unsafeChars;

	/**
	 * Throwing here blocks instantiation even through reflection.
	 */
	private StringEscaper() {
		throw new AssertionError();
	}

	// Replaces each unsafe character with a backslash followed by the hex value of each of its UTF-8 bytes.
	public static String escape(final String input) {
		final StringBuilder sb = new StringBuilder();
		final int[] cache = AuthException.getCache();
		int n = 0;
		int[] flags;
		while (true) {
			flags = cache;
			// An empty input returns an empty string; a null input fails here.
			if (n >= input.length()) {
				break;
			}
			final char c = input.charAt(n);
			if (StringEscaper.unsafeChars.matches(c)) {
				// Encodes one char at a time, so é (U+00E9) gives bytes c3 a9 and the output
				// \c3\a9. Each half of a surrogate pair is malformed on its own and is encoded as
				// the replacement byte.
				final byte[] bytes = new String(new char[] {c}).getBytes(Charsets.UTF_8);
				for (int length = bytes.length, i = 0; i < length; ++i) {
					final byte value = bytes[i];
					sb.append('\\');
					sb.append(BaseEncoding.base16().lowerCase().encode(new byte[] {value}));
					if (flags != null) {
						break;
					}
				}
				if (flags != null) {
					sb.append(c);
				}
			}
			else {
				sb.append(c);
			}
			++n;
			if (flags != null) {
				break;
			}
		}
		return sb.toString();
	}

	static {
		unsafeChars = CharMatcher.anyOf("").or(CharMatcher.inRange('\0', '\u001f')).or(CharMatcher.ascii().negate());
	}
}
