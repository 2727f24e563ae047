package com.lorlator.external.hashing;

/**
 * Hashes the values it looks up to a number of the given count of digits; its record mapper
 * reads the count from it.
 */
class Guard {

	final int digits;

	Guard(int digits) {
		this.digits = digits;
	}
}
