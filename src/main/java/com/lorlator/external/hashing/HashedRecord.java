package com.lorlator.external.hashing;

import java.math.BigInteger;

/**
 * A looked-up value and the hash of the value it was found with.
 */
final class HashedRecord {

	final String lookup;

	/**
	 * The hash of the value searched with, not of the looked-up value.
	 */
	final BigInteger hash;

	HashedRecord(String lookup, BigInteger hash) {
		this.lookup = lookup;
		this.hash = hash;
	}
}
