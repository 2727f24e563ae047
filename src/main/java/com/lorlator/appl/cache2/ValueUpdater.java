package com.lorlator.appl.cache2;

/**
 * Changes a cached value in place, with a parameter.
 *
 * @param <V> the cached values
 * @param <F> the parameter
 */
@FunctionalInterface
public interface ValueUpdater<V, F> {

	/**
	 * Works on the value itself, so the change only takes effect when V is mutable.
	 */
	void apply(V value, F param);
}
