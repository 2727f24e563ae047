package com.lorlator.tx.test.manage;

/**
 * Hands out the (empty) slot arrays the exam editing transactions start their work with.
 */
final class SlotFactory {

	private SlotFactory() {
	}

	static int[] create() {
		// A new empty array on each call, so callers never share one.
		return new int[0];
	}
}
