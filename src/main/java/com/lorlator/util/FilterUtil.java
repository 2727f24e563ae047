package com.lorlator.util;

import com.google.common.base.Predicate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Filters collections into new lists.
 */
public final class FilterUtil {

	private FilterUtil() {
	}

	/** The items that pass the test, in their order. */
	public static <T> List<T> filter(Collection<T> items, Predicate<? super T> test) {
		// Always a new list; the source is untouched and an empty source gives an empty list.
		List<T> kept = new ArrayList<>();
		for (T item : items) {
			// Null items are passed to the test as they are.
			if (test.apply(item)) {
				kept.add(item);
			}
		}
		return kept;
	}
}
