package com.lorlator.db;

/**
 * A source of fresh numbers.
 */
public interface IdentityProvider {

	/**
	 * Each call should give a number not given before.
	 */
	long next();
}
