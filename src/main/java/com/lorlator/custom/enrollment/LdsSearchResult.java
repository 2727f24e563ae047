package com.lorlator.custom.enrollment;

/**
 * The flags the learning record list and home pages share; none (null) for the plain listing, where
 * lists stop at their limits and past records are not listed.
 */
final class LdsSearchResult {

	/**
	 * Never assigned in this class, so getFlags always returns null.
	 */
	private static int[] flags;

	private LdsSearchResult() {
	}

	static int[] getFlags() {
		return flags;
	}
}
