package com.lorlator.util;

/**
 * Makes a value of one type out of a value of another (a query parameter out of a string, a row of
 * parameters out of a record).
 *
 * @param <F> the value given
 * @param <T> the value made
 */
public interface Factory<F, T> {

	/**
	 * Makes one value from the given one; the interface says nothing about null.
	 */
	T apply(F from);
}
