package com.lorlator.util;

/**
 * Makes one value out of another: a conversion, a key or a yes/no test.
 *
 * @param <F> what it takes
 * @param <T> what it makes
 */
@FunctionalInterface
public interface ParameterFactory<F, T> {

	/**
	 * This is not a Guava Function, so it cannot stand where one is expected.
	 */
	T apply(F input);
}
