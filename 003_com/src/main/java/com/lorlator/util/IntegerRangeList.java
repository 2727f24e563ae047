package com.lorlator.util;

import java.io.Serializable;
import java.util.AbstractList;
import java.util.List;
import java.util.RandomAccess;

/**
 * Represents the integers from start up to end, excluding end, without storing them. get, indexOf,
 * contains and subList all compute their answers by arithmetic on the two bounds.
 */
final class IntegerRangeList extends AbstractList<Integer> implements RandomAccess, Serializable {

	private static final long serialVersionUID = -2555118961283579087L;

	private IntegerRangeList(final int start, final int end) {
		// Equal bounds give an empty range.
		if (end < start)
			throw new IllegalArgumentException();
		this.start = start;
		this.end = end;
	}

	@Override
	public final Integer get(final int index) {
		if (!(index >= 0 && index < size()))
			throw new IndexOutOfBoundsException();
		// Example: start 3, end 7 gives size 4, and get(1) returns 4.
		return start + index;
	}

	@Override
	public final int size() {
		return end - start;
	}

	@Override
	public final int indexOf(final Object object) {
		return object instanceof Integer ? relativeIndex((Integer) object) : -1;
	}

	private final int relativeIndex(final int value) {
		// With start 3 and end 7, the value 6 maps to 3, while 2 and 7 map to -1.
		return value < start ? -1
				: value >= end ? -1 : value - start;
	}

	@Override
	public final int lastIndexOf(final Object object) {
		// Each value appears at most once, so the first and last index match.
		return indexOf(object);
	}

	@Override
	public final List<Integer> subList(final int from, final int to) {
		if (!(from >= 0 && to <= size()))
			throw new IndexOutOfBoundsException();
		if (from > to)
			throw new IllegalArgumentException();
		// Bounds stay relative to this range: subList(1,3) of 3..7 becomes the range 4..6, listing
		// 4 and 5.
		return new IntegerRangeList(start + from, start + to);
	}

	@Override
	public final boolean contains(final Object object) {
		return indexOf(object) != -1;
	}

	private final int start;
	private final int end;

	IntegerRangeList(final int start, final int end, final ConstructorTag constructorTag) {
		this(start, end);
	}
}
