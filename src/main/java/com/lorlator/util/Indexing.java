package com.lorlator.util;

import com.google.common.collect.AbstractIterator;
import com.google.common.collect.Iterables;

import java.util.Collections;
import java.util.Iterator;

/**
 * Small helpers over iterables: head and tail, pairing, counting.
 */
public final class Indexing {

	private Indexing() {
	}

	/**
	 * @return the first element; fails where there is none
	 */
	public static <T> T first(Iterable<T> items) {
		// Throws NoSuchElementException from the iterator when the iterable is empty.
		return items.iterator().next();
	}

	/**
	 * @return every element but the first
	 */
	public static <T> Iterable<T> rest(Iterable<T> items) {
		// A live view: later changes to items show through, and it is empty when items has at most
		// one element.
		return Iterables.skip(items, 1);
	}

	/**
	 * @return whether every value is true (a null counts as false)
	 */
	public static boolean allTrue(Iterable<Boolean> values) {
		for (Boolean value : values) {
			// Comparing with Boolean.TRUE avoids unboxing, so a null answers false instead of
			// throwing.
			if (!Boolean.TRUE.equals(value)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * @return the element followed by the others
	 */
	public static <T> Iterable<T> prepend(T head, Iterable<? extends T> tail) {
		// A null head is kept as an element.
		return Iterables.concat(Collections.singletonList(head), tail);
	}

	/**
	 * The integers from start upwards, without end.
	 */
	public static Iterable<Integer> countingFrom(final int start) {
		return () -> new Iterator<Integer>() {
			private int next = start;

			@Override
			public boolean hasNext() {
				return true;
			}

			@Override
			public Integer next() {
				// hasNext never turns false, so past Integer.MAX_VALUE the count wraps to
				// Integer.MIN_VALUE.
				return Integer.valueOf(this.next++);
			}
		};
	}

	/**
	 * Pairs the elements of both in order, as long as the shorter lasts.
	 */
	public static <A, B> Iterable<Pair<A, B>> zip(final Iterable<A> first, final Iterable<? extends B> second) {
		return () -> new AbstractIterator<Pair<A, B>>() {
			// Each call to iterator() starts both sequences afresh, so the result can be walked
			// more than once.
			private final Iterator<A> a = first.iterator();
			private final Iterator<? extends B> b = second.iterator();

			@Override
			protected Pair<A, B> computeNext() {
				if (this.a.hasNext() && this.b.hasNext()) {
					return Pair.of(this.a.next(), this.b.next());
				}
				return endOfData();
			}
		};
	}
}
