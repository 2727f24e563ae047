package com.lorlator.util;

import java.util.List;

/**
 * Small helpers for text and lists of values.
 */
public final class StringUtil {

	private StringUtil() {
	}

	/** The given ints as a fixed-size list backed by the array. */
	public static List<Integer> asList(final int... ints) {
		return new IntArrayList(ints, null);
	}

	/** The texts of the given values, with the separator between them. */
	public static String join(final Iterable<?> values, final String separator) {
		final StringBuilder sb = new StringBuilder();
		// Null gives "", and an empty iterable gives "" too.
		if (values == null) {
			return "";
		}
		boolean first = true;
		for (final Object value : values) {
			if (!first) {
				sb.append(separator);
			}
			// A null element is written as "null": [1, null] with ", " gives "1, null".
			sb.append(value);
			first = false;
		}
		return sb.toString();
	}

	/** The text, or the default where it is null. */
	public static String defaultString(final String text, final String defaultText) {
		// Only null is replaced; an empty string is kept.
		return text == null ? defaultText : text;
	}
}
