package com.lorlator.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Small helpers over lists and iterables.
 */
public final class ListHelper
{
	private ListHelper()
	{
	}

	/**
	 * The first element, or null where there is none.
	 */
	public static <T> T first(Iterable<? extends T> items)
	{
		// A null iterable counts as empty rather than failing.
		if (items == null)
			return null;
		Iterator<? extends T> it = items.iterator();
		// A null first element also gives null, so the answer cannot tell an empty sequence from a
		// leading null.
		return it.hasNext() ? it.next() : null;
	}

	public static <T> T getFirst(Iterable<? extends T> items)
	{
		return first(items);
	}

	/**
	 * All elements but the first.
	 */
	public static <T> List<T> getRest(Iterable<? extends T> items)
	{
		// Always a new list. A null or one-element input gives an empty one.
		List<T> rest = new ArrayList<T>();
		if (items == null)
			return rest;
		Iterator<? extends T> it = items.iterator();
		if (it.hasNext())
			it.next();
		while (it.hasNext())
			rest.add(it.next());
		return rest;
	}

	/**
	 * The element followed by the others.
	 */
	public static <T> List<T> prepend(T head, Iterable<? extends T> tail)
	{
		List<T> result = new ArrayList<T>();
		// The head is added even when null. A null tail gives a list of the head alone.
		result.add(head);
		if (tail != null)
			for (T each : tail)
				result.add(each);
		return result;
	}

	/**
	 * The elements of all the groups, in turn.
	 */
	public static <T> List<T> combine(Iterable<? extends Iterable<? extends T>> groups)
	{
		List<T> result = new ArrayList<T>();
		// A null groups, or a null group within it, throws NullPointerException.
		for (Iterable<? extends T> group : groups)
			for (T each : group)
				result.add(each);
		return result;
	}

	/**
	 * The numbers from start upwards, without end.
	 */
	public static Iterable<Integer> countFrom(final int start)
	{
		return new Iterable<Integer>()
		{
			@Override
			public Iterator<Integer> iterator()
			{
				return new Iterator<Integer>()
				{
					private int next = start;

					@Override
					public boolean hasNext()
					{
						return true;
					}

					@Override
					public Integer next()
					{
						// After Integer.MAX_VALUE the count wraps to Integer.MIN_VALUE.
						return Integer.valueOf(next++);
					}
				};
			}
		};
	}

	/**
	 * Pairs of the elements at the same place in both, as far as the shorter goes.
	 */
	public static <A, B> Iterable<Pair<A, B>> zip(final Iterable<? extends A> first, final Iterable<? extends B> second)
	{
		return new Iterable<Pair<A, B>>()
		{
			@Override
			public Iterator<Pair<A, B>> iterator()
			{
				// Fresh iterators for every iterator() call, so the pairs can be walked more than
				// once.
				final Iterator<? extends A> a = first.iterator();
				final Iterator<? extends B> b = second.iterator();
				return new Iterator<Pair<A, B>>()
				{
					@Override
					public boolean hasNext()
					{
						return a.hasNext() && b.hasNext();
					}

					@Override
					public Pair<A, B> next()
					{
						// Past the end of the shorter sequence, next throws, as the Iterator
						// contract requires.
						if (!hasNext())
							throw new NoSuchElementException();
						return new Pair<A, B>(a.next(), b.next());
					}
				};
			}
		};
	}
}
