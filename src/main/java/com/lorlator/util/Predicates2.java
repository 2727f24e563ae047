package com.lorlator.util;

import com.google.common.base.Function;
import com.google.common.base.Predicate;

/**
 * Turns the project's boolean tests into predicates; a test that answers null (cannot tell)
 * counts as false.
 */
public final class Predicates2 {

	private Predicates2() {
	}

	public static <T> Predicate<T> from(final ItemPredicate<T> test) {
		// Boolean.TRUE.equals turns a null answer into false instead of an unboxing
		// NullPointerException.
		return input -> Boolean.TRUE.equals(test.apply(input));
	}

	public static <T> Predicate<T> of(final Function<T, Boolean> test) {
		// Guava functions follow the same rule; asPredicate and fromFunction only delegate here.
		return input -> Boolean.TRUE.equals(test.apply(input));
	}

	public static <T> Predicate<T> asPredicate(final Function<T, Boolean> test) {
		return of(test);
	}

	public static <T> Predicate<T> fromFunction(final Function<T, Boolean> test) {
		return of(test);
	}
}
