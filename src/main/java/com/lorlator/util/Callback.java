package com.lorlator.util;

/**
 * Work handed a value to act on, such as a builder to fill.
 */
public interface Callback<T> {

	void call(T value);

	/**
	 * Passes the value on to call, unchanged; implementations supply call alone.
	 */
	default void invoke(T value) {
		call(value);
	}
}
