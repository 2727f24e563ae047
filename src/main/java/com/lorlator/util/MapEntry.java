package com.lorlator.util;

import java.util.AbstractMap;

/**
 * A key and its value, as one entry of a map (equal to any map entry with the same key and value).
 */
public class MapEntry<K, V> extends AbstractMap.SimpleImmutableEntry<K, V> {

	private static final long serialVersionUID = 1L;

	public MapEntry(K key, V value) {
		// The entry is immutable, so setValue throws UnsupportedOperationException; equals and
		// hashCode follow the Map.Entry rules.
		super(key, value);
	}
}
