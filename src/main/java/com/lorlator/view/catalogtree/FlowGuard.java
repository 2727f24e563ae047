package com.lorlator.view.catalogtree;

/**
 * The flow flags of the catalog tree page: unset (null) until a page sets them.
 */
final class FlowGuard {

	/**
	 * Held as given, so later changes to the array show through get.
	 */
	private static int[] flags;

	private FlowGuard() {
	}

	static int[] get() {
		return flags;
	}

	static void set(final int[] value) {
		flags = value;
	}
}
