/*
 * Wraps a raw iterator over map entries so that each step yields a MappedEntry built from this
 * iterator and the raw entry, exposed as a string to string-array entry.
 */
package com.lorlator.appl.course;

import java.util.Iterator;
import java.util.Map;

class MappedEntryIterator implements Iterator<Map.Entry<String, String[]>>
{

	MappedEntryIterator( ParameterMapEntrySet outer,
			Iterator iterator )
	{
		this.outer = outer;
		delegate = iterator;
	}

	@Override
	public final boolean hasNext()
	{
		return delegate.hasNext();
	}

	@Override
	public final
			Map.Entry<String, String[]>
			next()
	{
		// The raw cast expects every delegate element to be a Map.Entry, and anything else fails
		// here with ClassCastException.
		Map.Entry entry = (Map.Entry) delegate.next();
		return new MappedEntry(this, entry);
	}

	@Override
	public final void remove()
	{
		throw new UnsupportedOperationException();
	}

	final Iterator delegate;

	final ParameterMapEntrySet outer;
}
