/*
 * Presents a raw map entry as a String to String[] entry, casting the key and value on each read,
 * so a wrong stored type fails there with ClassCastException. setValue always throws.
 */
package com.lorlator.appl.course;

import java.util.Map;

@SuppressWarnings("rawtypes")
class StringArrayMapEntry implements Map.Entry<String, String[]> {
	final Map.Entry entry;
	final StringArrayMapIterator owner;
	
	StringArrayMapEntry(StringArrayMapIterator owner, Map.Entry entry) {
		this.owner = owner;
		this.entry = entry;
	}
	
	public final String getKey() {
		return (String)entry.getKey();
	}
	
	public final String[] getValue() {
		return (String[])entry.getValue();
	}
	
	public final String[] setValue(String[] value) {
		throw new UnsupportedOperationException();
	}
}
