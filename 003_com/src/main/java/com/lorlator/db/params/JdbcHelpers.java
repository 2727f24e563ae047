/*
 * Holder that cannot be instantiated: the private constructor throws, even when invoked
 * reflectively.
 */
package com.lorlator.db.params;

public class JdbcHelpers {
	private JdbcHelpers() {
		throw new AssertionError();
	}
}
