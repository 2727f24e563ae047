/*
 * A map that always reports no entries. Every lookup answers null or false, and the entry set is
 * an immutable empty set.
 */
package com.lorlator.util;

import com.google.common.collect.ImmutableSet;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.Map;
import java.util.Set;

final class EmptyMap<K, V> extends AbstractMap<K, V> implements Serializable {

	private static final long serialVersionUID = 2719573995016512508L;

	private EmptyMap() {
	}

	@Override
	public final Set<Map.Entry<K, V>> entrySet() {
		return ImmutableSet.<Map.Entry<K, V>> of();
	}

	@Override
	public final V put(K key, V value) {
		return null;
	}

	@Override
	public final V get(Object key) {
		return null;
	}

	@Override
	public final boolean containsKey(Object key) {
		return false;
	}

	@Override
	public final int size() {
		return 0;
	}

	@Override
	public final boolean isEmpty() {
		return true;
	}

	/**
	 * The tag only opens this package-level path to the private constructor.
	 */
	EmptyMap(ConstructorTag constructorTag) {
		this();
	}
}
