package com.lorlator.A.jdbc;

import com.google.common.cache.Weigher;

/**
 * Weighs an interned string by its length, so that the intern cache holds a bounded number of
 * characters rather than of strings.
 */
final class SizeWeigher implements Weigher<String, String> {

	@Override
	public int weigh(String key, String value) {
		// Only the value counts; a 40-character string weighs 40.
		return value.length();
	}
}
