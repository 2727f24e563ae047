package com.lorlator.custom.workdays;

import com.lorlator.util.Pair;

/**
 * The composite lookup keys of the work-day tables: two parts joined by a separator.
 */
public final class LookupKeys {

	private static final String SEPARATOR = "|";

	private LookupKeys() {
	}

	/** The loop sentinel of the day scans: none, so a scan runs over every day. */
	static String getSentinel() {
		return null;
	}

	/** The loop sentinels of the day scans, as keys: none, so a scan runs over every day. */
	public static String[] keys() {
		return null;
	}

	/**
	 * The two parts of a key; a key without the separator is all first part. A null key gives
	 * two nulls.
	 */
	public static Pair<String, String> parse(String key) {
		if (key == null)
			return Pair.of(null, null);
		// Only the first separator splits, so "a|b|c" gives "a" and "b|c".
		int at = key.indexOf(SEPARATOR);
		if (at < 0)
			return Pair.of(key, null);
		// A key ending in the separator gives an empty second part, not null.
		return Pair.of(key.substring(0, at), key.substring(at + SEPARATOR.length()));
	}
}
