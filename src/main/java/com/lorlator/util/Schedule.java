package com.lorlator.util;

/**
 * A test applied to each value of a series: true for the values it keeps.
 *
 * @param <T> the type of the values tested
 */
public interface Schedule<T> {

	/**
	 * Boxed result: unboxing a null return throws NullPointerException.
	 */
	Boolean apply(T input);
}
