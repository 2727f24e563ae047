package com.lorlator.db;

/**
 * A source of fresh numbers, as ints.
 */
public interface IdentitySource {

	/**
	 * Each call gives a fresh number as an int.
	 */
	int nextInt();
}
