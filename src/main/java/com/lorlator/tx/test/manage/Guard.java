package com.lorlator.tx.test.manage;

/**
 * The guard flag of the question selection loops: where it is set, a loop stops after its first
 * round. It is not set.
 */
final class Guard {

	private Guard() {
	}

	static String flag() {
		// Always null: the flag is never set.
		return null;
	}
}
