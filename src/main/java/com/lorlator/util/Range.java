package com.lorlator.util;

import com.google.common.base.Optional;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * A range of values from a start to an end, both included; an absent bound
 * leaves that side open.
 */
public class Range<T extends Comparable<? super T>> implements Comparable<Range<T>>
{
	public final Optional<T> start;
	public final Optional<T> end;

	/** The same bounds as {@link #start} and {@link #end}. */
	public final Optional<T> from;
	/**
	 * from and to are the same Optionals as start and end, not copies.
	 */
	public final Optional<T> to;

	public Range(T start, T end)
	{
		this.start = Optional.fromNullable(start);
		this.end = Optional.fromNullable(end);
		this.from = this.start;
		this.to = this.end;
	}

	/** The integers from start (included) to end (excluded), in order. */
	public static IntRange of(int start, int end)
	{
		// of(2, 5) yields 2, 3 and 4. Its stored inclusive bounds are 2 and 4.
		return new IntRange(start, end);
	}

	/** A range open on both sides: it holds everything. */
	public static <T extends Comparable<? super T>> Range<T> unbounded()
	{
		return new Range<T>(null, null);
	}

	/** A range that holds nothing. */
	public static <T extends Comparable<? super T>> Range<T> empty()
	{
		// Both bounds are absent, so without these overrides this range would behave as
		// unbounded().
		return new Range<T>(null, null) {
			@Override
			public boolean isEmpty()
			{
				return true;
			}

			@Override
			public boolean contains(T value)
			{
				return false;
			}

			@Override
			public boolean overlaps(Range<T> other, boolean touching)
			{
				return false;
			}
		};
	}

	/** The smallest range that holds both ranges. */
	public static <T extends Comparable<? super T>> Range<T> union(Range<T> a, Range<T> b)
	{
		// When one side is null or empty, the other comes back as it is, and it may itself be
		// null.
		if (a == null || a.isEmpty())
			return b;
		if (b == null || b.isEmpty())
			return a;
		// A bound open on either side stays open in the union: [1, 5] with [3, open) gives [1,
		// open).
		T start = a.start.isPresent() && b.start.isPresent() ? min(a.start.get(), b.start.get()) : null;
		T end = a.end.isPresent() && b.end.isPresent() ? max(a.end.get(), b.end.get()) : null;
		return new Range<T>(start, end);
	}

	public boolean isEmpty()
	{
		// Equal bounds hold one value and are not empty. A range with an open side is never empty.
		return start.isPresent() && end.isPresent() && start.get().compareTo(end.get()) > 0;
	}

	public boolean isUnbounded()
	{
		return !start.isPresent() && !end.isPresent();
	}

	public boolean contains(T value)
	{
		if (value == null || isEmpty())
			return false;
		if (start.isPresent() && value.compareTo(start.get()) < 0)
			return false;
		return !(end.isPresent() && value.compareTo(end.get()) > 0);
	}

	/** Whether the range starts after the value; an open start never does. */
	public boolean isAfter(T value)
	{
		return start.isPresent() && start.get().compareTo(value) > 0;
	}

	/** Whether the range ends before the value; an open end never does. */
	public boolean isBefore(T value)
	{
		return end.isPresent() && end.get().compareTo(value) < 0;
	}

	/** Whether the ranges share a value; ranges that only touch at a bound overlap too. */
	public boolean overlaps(Range<T> other)
	{
		return overlaps(other, true);
	}

	/**
	 * Whether the ranges share a stretch of values.
	 * @param touching whether ranges that only meet at a bound count as overlapping
	 */
	public boolean overlaps(Range<T> other, boolean touching)
	{
		if (other == null || isEmpty() || other.isEmpty())
			return false;
		if (start.isPresent() && other.end.isPresent()) {
			int c = other.end.get().compareTo(start.get());
			// With touching false, [1, 3] and [3, 5] do not overlap; with touching true, they do.
			if (c < 0 || (c == 0 && !touching))
				return false;
		}
		if (end.isPresent() && other.start.isPresent()) {
			int c = other.start.get().compareTo(end.get());
			if (c > 0 || (c == 0 && !touching))
				return false;
		}
		return true;
	}

	static <T extends Comparable<? super T>> T min(T a, T b)
	{
		// On a tie, both min and max return a.
		return a.compareTo(b) <= 0 ? a : b;
	}

	static <T extends Comparable<? super T>> T max(T a, T b)
	{
		return a.compareTo(b) >= 0 ? a : b;
	}

	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof Range))
			return false;
		Range<?> other = (Range<?>) o;
		return start.equals(other.start) && end.equals(other.end);
	}

	@Override
	public int hashCode()
	{
		// Uses the same two bounds as equals, so equal ranges hash alike.
		return 31 * start.hashCode() + end.hashCode();
	}

	/** Orders ranges by their start, then by their end; an open start sorts first, an open end last. */
	@Override
	public int compareTo(Range<T> other)
	{
		// open is -1 for starts and +1 for ends. An open start sorts before any value, and an open
		// end after any value.
		int c = compareBounds(start, other.start, -1);
		return c != 0 ? c : compareBounds(end, other.end, 1);
	}

	private static <T extends Comparable<? super T>> int compareBounds(Optional<T> a, Optional<T> b, int open)
	{
		if (!a.isPresent())
			return b.isPresent() ? open : 0;
		if (!b.isPresent())
			return -open;
		return a.get().compareTo(b.get());
	}

	@Override
	public String toString()
	{
		return "[" + start.orNull() + ", " + end.orNull() + "]";
	}

	/**
	 * The integers from a start (included) to an end (excluded), to loop over.
	 */
	public static final class IntRange extends Range<Integer> implements Iterable<Integer>
	{
		private final int first;
		private final int limit;

		IntRange(int start, int end)
		{
			// Subtracts one because Range bounds are inclusive. of(0, 3) stores [0, 2], and of(0,
			// 0) stores [0, -1], which isEmpty reports as empty.
			super(start, end - 1);
			this.first = start;
			this.limit = end;
		}

		static int getStart(IntRange range)
		{
			return range.first;
		}

		@Override
		public Iterator<Integer> iterator()
		{
			return new Iterator<Integer>() {
				private int next = first;

				@Override
				public boolean hasNext()
				{
					return next < limit;
				}

				@Override
				public Integer next()
				{
					if (next >= limit)
						throw new NoSuchElementException();
					return next++;
				}
			};
		}
	}

	/** Whether the time lies within the range; a missing start or end leaves that side open. */
	public boolean isOpenAt(java.util.Date time) {
		// Casts the bounds to Date, so this only works on ranges of Dates. A time equal to either
		// bound counts as inside.
		return (!start.isPresent() || !((java.util.Date) start.get()).after(time))
			&& (!end.isPresent() || !((java.util.Date) end.get()).before(time));
	}
}
