package com.lorlator.util;

import java.util.Iterator;

/**
 * The head and the rest of a sequence.
 */
public final class IterableHelper {

	private IterableHelper() {
	}

	/** The first element; fails on an empty sequence. */
	public static <T> T first(Iterable<T> items) {
		return items.iterator().next();
	}

	/** The elements after the first. */
	public static <T> Iterable<T> rest(Iterable<T> items) {
		// Each iteration takes a fresh iterator and skips one element. An empty sequence gives an
		// empty one.
		return () -> {
			Iterator<T> iterator = items.iterator();
			if (iterator.hasNext()) {
				iterator.next();
			}
			return iterator;
		};
	}
}
