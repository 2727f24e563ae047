package com.lorlator.core.index;

import java.util.Locale;

/**
 * The keys of the search indexes: turns texts (locale tags, labels) into the keys the indexes name
 * and look up values by.
 *
 * @param <T> the records an index holds
 */
public abstract class IndexKeys<T> {

	/** The text in lower case with every character that is no letter or digit made an underscore; null stays null. */
	public static String toIndexKey(final String text) {
		if (text == null) {
			return null;
		}
		final StringBuilder key = new StringBuilder(text.length());
		// Trimmed, then lowered under Locale.ROOT so the key does not vary with the default
		// locale; " en-US " gives "en_us".
		for (final char c : text.trim().toLowerCase(Locale.ROOT).toCharArray()) {
			key.append(Character.isLetterOrDigit(c) ? c : '_');
		}
		return key.toString();
	}
}
