package com.lorlator.util;

import com.google.common.base.Optional;

import java.sql.Timestamp;

/**
 * A range of dates (or times), each end optional: a missing start or end leaves the range
 * open on that side. Both ends are part of the range.
 */
public final class DateRange<T extends Comparable<? super T>> implements Comparable<DateRange<T>>
{
	public final Optional<T> start;
	public final Optional<T> end;

	/** The start under the name range-checking callers give it. */
	public final Optional<T> lower;
	/** The end under the name range-checking callers give it. */
	public final Optional<T> upper;

	/** A range from start to end; either may be null for an open end. */
	public DateRange(T start, T end)
	{
		this(Optional.fromNullable(start), Optional.fromNullable(end));
	}

	private DateRange(Optional<T> start, Optional<T> end)
	{
		this.start = start;
		this.end = end;
		// lower and upper hold the same Optionals as start and end, under second names.
		this.lower = start;
		this.upper = end;
	}

	public static <T extends Comparable<? super T>> DateRange<T> of(T start, T end)
	{
		return new DateRange<>(start, end);
	}

	public static <T extends Comparable<? super T>> DateRange<T> of(Optional<T> start, Optional<T> end)
	{
		return new DateRange<>(start, end);
	}

	/** The range open at both ends: every date lies in it. */
	public static <T extends Comparable<? super T>> DateRange<T> unbounded()
	{
		return new DateRange<>(Optional.<T> absent(), Optional.<T> absent());
	}

	public static <T extends Comparable<? super T>> DateRange<T> open()
	{
		return unbounded();
	}

	/** A range with no bounds set, as a filter that is not filled in. */
	public static <T extends Comparable<? super T>> DateRange<T> empty()
	{
		return unbounded();
	}

	/** The present moment, as a range of one instant. */
	public static DateRange<Timestamp> current()
	{
		// A single Timestamp is both ends, so the range contains exactly that millisecond.
		Timestamp now = new Timestamp(System.currentTimeMillis());
		return new DateRange<>(now, now);
	}

	/**
	 * The smallest range that holds both; a side open in either is open in the result. A null
	 * range stands for none, so the other one is returned.
	 */
	public static <T extends Comparable<? super T>> DateRange<T> merge(DateRange<T> first, DateRange<T> second)
	{
		if (first == null)
			return second;
		if (second == null)
			return first;
		// A bound survives only where both ranges set it. For example, [1, 5] merged with [3,
		// open] gives [1, open].
		Optional<T> start = first.start.isPresent() && second.start.isPresent()
				? Optional.of(Range.min(first.start.get(), second.start.get())) : Optional.<T> absent();
		Optional<T> end = first.end.isPresent() && second.end.isPresent()
				? Optional.of(Range.max(first.end.get(), second.end.get())) : Optional.<T> absent();
		return new DateRange<>(start, end);
	}

	public T getStart()
	{
		return start.orNull();
	}

	public T getEnd()
	{
		return end.orNull();
	}

	/** True if neither end is set. */
	public boolean isEmpty()
	{
		return !start.isPresent() && !end.isPresent();
	}

	/** True if neither end is set: the range holds every date. */
	public boolean isUnbounded()
	{
		return isEmpty();
	}

	/** True if at least one end is open. */
	public boolean isOpen()
	{
		return !start.isPresent() || !end.isPresent();
	}

	/** True if the value lies in the range, ends included; a null value lies in no range. */
	public boolean contains(T value)
	{
		if (value == null)
			return false;
		// Both ends are inclusive: the range [3, 5] contains 3 and 5. An open side accepts every
		// value.
		return (!start.isPresent() || start.get().compareTo(value) <= 0) && (!end.isPresent() || end.get().compareTo(value) >= 0);
	}

	public boolean overlaps(DateRange<T> other)
	{
		return overlaps(other, true);
	}

	/**
	 * True if the two ranges share a date. With {@code inclusive} false, ranges that only touch
	 * (one ends where the other starts) do not overlap.
	 */
	public boolean overlaps(DateRange<T> other, boolean inclusive)
	{
		// The ranges overlap when each starts no later than the other ends. [1, 3] and [3, 6]
		// overlap when inclusive, but not when exclusive.
		return before(start, other.end, inclusive) && before(other.start, end, inclusive);
	}

	private static <T extends Comparable<? super T>> boolean before(Optional<T> from, Optional<T> to, boolean inclusive)
	{
		// An open side never rules out an overlap.
		if (!from.isPresent() || !to.isPresent())
			return true;
		int comparison = from.get().compareTo(to.get());
		return inclusive ? comparison <= 0 : comparison < 0;
	}

	/**
	 * Orders ranges by their start, then by their end; an open start comes before every date and
	 * an open end after every date.
	 */
	@Override
	public int compareTo(DateRange<T> other)
	{
		// openSide -1 puts an open start before every set start; +1 puts an open end after every
		// set end.
		int byStart = compareEnds(start, other.start, -1);
		return byStart != 0 ? byStart : compareEnds(end, other.end, 1);
	}

	private static <T extends Comparable<? super T>> int compareEnds(Optional<T> a, Optional<T> b, int openSide)
	{
		if (!a.isPresent())
			return b.isPresent() ? openSide : 0;
		if (!b.isPresent())
			return -openSide;
		return a.get().compareTo(b.get());
	}

	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof DateRange))
			return false;
		DateRange<?> other = (DateRange<?>) o;
		// Optional equals compares the held values, so ranges with equal bounds are equal, in line
		// with hashCode.
		return start.equals(other.start) && end.equals(other.end);
	}

	@Override
	public int hashCode()
	{
		return 31 * start.hashCode() + end.hashCode();
	}

	@Override
	public String toString()
	{
		// An open side prints as nothing: a range open at the start and ending at 5 prints as "[,
		// 5]".
		return "[" + (start.isPresent() ? String.valueOf(start.get()) : "") + ", " + (end.isPresent() ? String.valueOf(end.get()) : "") + "]";
	}

	/** True if the range ends before the value: its end is set and earlier. */
	public boolean endsBefore(T value)
	{
		// An open end never ends before anything.
		return end.isPresent() && end.get().compareTo(value) < 0;
	}
}
