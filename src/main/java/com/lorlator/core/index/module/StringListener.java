package com.lorlator.core.index.module;

/**
 * Receives the two parts of a value that is read as a pair.
 */
public interface StringListener {

	/**
	 * Each part arrives through its own call.
	 */
	void onFirst(String value);

	void onSecond(String value);
}
