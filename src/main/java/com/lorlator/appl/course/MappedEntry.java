package com.lorlator.appl.course;

import java.util.Map;

/**
 * A request parameter as a map entry: its name and its values, a single value given as an array
 * of one. The entry cannot be changed.
 */
final class MappedEntry implements Map.Entry<String, String[]> {

	final MappedEntryIterator outer;
	private final Map.Entry<?, ?> entry;

	MappedEntry(MappedEntryIterator outer, Map.Entry<?, ?> entry) {
		this.outer = outer;
		this.entry = entry;
	}

	@Override
	public String getKey() {
		// String.valueOf turns a null key into the text "null".
		return String.valueOf(entry.getKey());
	}

	@Override
	public String[] getValue() {
		Object value = entry.getValue();
		if (value == null) {
			// A missing value reads as no values, never as null.
			return new String[0];
		}
		// Any other value becomes an array of one, e.g. 5 gives {"5"}.
		return value instanceof String[] ? (String[]) value : new String[] { value.toString() };
	}

	@Override
	public String[] setValue(String[] value) {
		throw new UnsupportedOperationException();
	}
}
