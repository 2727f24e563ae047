package com.lorlator.util;

import com.google.common.base.Function;

/**
 * A test of a value that answers true, false or null (cannot tell); see {@link Predicates2} for
 * turning it into a predicate.
 *
 * @param <T> the type of the values tested
 */
public interface BooleanFunction<T> extends Function<T, Boolean> {

	/**
	 * May return null. Unboxing the result directly then throws NullPointerException.
	 */
	@Override
	Boolean apply(T input);
}
