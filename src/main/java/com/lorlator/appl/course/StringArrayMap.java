package com.lorlator.appl.course;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * A read-only view of a raw map of names to string arrays, such as a request's parameter map;
 * keys and values are cast when read.
 */
@SuppressWarnings("rawtypes")
public final class StringArrayMap extends AbstractMap<String, String[]> {

	private final Map delegate;

	public StringArrayMap(Map delegate) {
		this.delegate = delegate;
	}

	/**
	 * Entries are cast only as they are read, so a key or value of another type fails then, not at
	 * construction.
	 */
	@Override
	public Set<Map.Entry<String, String[]>> entrySet() {
		return new AbstractSet<Map.Entry<String, String[]>>() {
			@Override
			public Iterator<Map.Entry<String, String[]>> iterator() {
				return new StringArrayMapIterator(StringArrayMap.this, delegate.entrySet().iterator());
			}

			@Override
			public int size() {
				// The size is the delegate's, so the view follows later changes to it.
				return delegate.size();
			}
		};
	}
}
