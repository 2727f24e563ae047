package com.lorlator.util;

import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

import com.google.common.collect.Iterables;

/**
 * The head and the tail of a sequence.
 */
public final class Elements
{
	private Elements()
	{
	}

	/** The first element; the sequence must not be empty. */
	public static <T> T first(Iterable<T> elements)
	{
		Iterator<T> iterator = elements.iterator();
		if (!iterator.hasNext())
			throw new NoSuchElementException("no first element");
		return iterator.next();
	}

	/** The first element, null for an empty collection. */
	public static <T> T firstOrNull(Collection<T> elements)
	{
		return elements == null || elements.isEmpty() ? null : elements.iterator().next();
	}

	/** All elements but the first. */
	public static <T> Iterable<T> rest(Iterable<T> elements)
	{
		return Iterables.skip(elements, 1);
	}
}
