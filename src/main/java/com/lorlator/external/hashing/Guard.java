package com.lorlator.external.hashing;

/**
 * Owner of a record mapper: the count of digits the mapper hashes the values it reads to.
 */
class Guard {

	/**
	 * Fixed at construction; never changed afterwards.
	 */
	final int digits;

	Guard(int digits) {
		this.digits = digits;
	}
}
