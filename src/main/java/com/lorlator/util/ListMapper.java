package com.lorlator.util;

import com.google.common.base.Function;
import com.google.common.base.Predicate;

/**
 * Turns a function that answers true or false into a predicate, for filtering lists.
 */
public final class ListMapper {

	private ListMapper() {
	}

	/**
	 * A predicate that holds where the function answers true (not for false or null).
	 */
	public static <T> Predicate<T> toPredicate(final Function<T, Boolean> function) {
		// Comparing with Boolean.TRUE makes a null answer false instead of throwing on unboxing.
		return input -> Boolean.TRUE.equals(function.apply(input));
	}

	/**
	 * create and wrap give the same predicate as toPredicate.
	 */
	public static <T> Predicate<T> create(final Function<T, Boolean> function) {
		return toPredicate(function);
	}

	public static <T> Predicate<T> wrap(final Function<T, Boolean> function) {
		return toPredicate(function);
	}
}
