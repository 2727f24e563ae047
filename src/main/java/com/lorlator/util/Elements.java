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
		// The iterator is taken once; an empty sequence throws NoSuchElementException here, where
		// firstOrNull gives null.
		Iterator<T> iterator = elements.iterator();
		if (!iterator.hasNext())
			throw new NoSuchElementException("no first element");
		return iterator.next();
	}

	/** The first element, null for an empty collection. */
	public static <T> T firstOrNull(Collection<T> elements)
	{
		// A null collection and an empty one both give null, so a null first element cannot be
		// told from no element.
		return elements == null || elements.isEmpty() ? null : elements.iterator().next();
	}

	/** All elements but the first. */
	public static <T> Iterable<T> rest(Iterable<T> elements)
	{
		// The result is a lazy view: changes to the source show through it, and an empty source
		// gives an empty view, not an error.
		return Iterables.skip(elements, 1);
	}

	/** The one element; the sequence must hold exactly one. */
	public static <T> T onlyElement(Iterable<T> elements)
	{
		// Throws NoSuchElementException when empty and IllegalArgumentException when there is more
		// than one element.
		return Iterables.getOnlyElement(elements);
	}

	/** The sum of the numbers; null ones count as nothing. */
	public static Integer sum(Iterable<Integer> numbers)
	{
		// [2, null, 3] sums to 5 and an empty sequence to 0, never null; the int total wraps on
		// overflow.
		int total = 0;
		for (Integer number : numbers)
			if (number != null)
				total += number;
		return total;
	}

	/**
	 * Folds the elements from the left: the function is applied to the result so far and each
	 * element in turn, starting with the initial value.
	 */
	public static <A, B> A fold(Mapper<Pair<A, B>, A> function, A initial, Iterable<B> elements)
	{
		// An empty sequence returns the initial value unchanged, without calling the function.
		A result = initial;
		for (B element : elements)
			result = function.apply(Pair.of(result, element));
		return result;
	}

	/** Whether every value is true (so also for none). */
	public static boolean allTrue(Iterable<Boolean> values)
	{
		// A null value counts as false.
		for (Boolean value : values)
			if (!Boolean.TRUE.equals(value))
				return false;
		return true;
	}
}
