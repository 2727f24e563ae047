package com.lorlator.tx.eCommerce;

/**
 * The guard flag of the payment steps: where it is set, a committed purchase is rolled back at
 * once. It is not set.
 */
final class Guard {

	private Guard() {
	}

	/**
	 * Always false, so no committed purchase is rolled back through it.
	 */
	static boolean check() {
		return false;
	}
}
