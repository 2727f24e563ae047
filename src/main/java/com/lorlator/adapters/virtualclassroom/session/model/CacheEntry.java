package com.lorlator.adapters.virtualclassroom.session.model;

import com.google.common.base.Function;

/**
 * An entry of a virtual classroom session cache, pending until activated; entries are found by
 * their key.
 */
public class CacheEntry {

	/** The key of an entry, for lookups by key. */
	public static final Function<CacheEntry, String> KEY = new Function<CacheEntry, String>() {
		@Override
		public String apply(final CacheEntry entry) {
			// A null entry throws NullPointerException here, while a null key is passed through as
			// it is.
			return entry.getKey();
		}
	};

	private final String key;

	public CacheEntry(final String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}
}
