/*
 * Walks a raw iterator over a StringArrayMap's entries and wraps each one in a StringArrayMapEntry
 * as next returns it. Removal through this iterator is unsupported and always throws.
 */
package com.lorlator.appl.course;

import java.util.Iterator;
import java.util.Map;

@SuppressWarnings("rawtypes")
class StringArrayMapIterator implements Iterator<Map.Entry<String, String[]>> {
	final StringArrayMap owner;
	
	StringArrayMapIterator (StringArrayMap owner, Iterator delegate) {
		this.owner = owner;
		this.delegate = delegate;
	}
	
	public final boolean hasNext() {
		return delegate.hasNext();
	}
	
	public final java.util.Map.Entry<String, String[]> next() {
		Map.Entry entry = (Map.Entry)delegate.next();
		return new StringArrayMapEntry(this, entry);
	}
	
	public final void remove() {
		throw new UnsupportedOperationException();
	}
	
	final Iterator delegate;
}
