package com.lorlator.tx.report.wizard;

/**
 * The flags the report wizard's transactions run with; none (null) until set.
 */
final class SetBase {

	private static int[] flags;

	private SetBase() {
	}

	static int[] getFlags() {
		return flags;
	}
}
