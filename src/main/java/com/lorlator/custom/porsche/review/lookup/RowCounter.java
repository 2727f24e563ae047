package com.lorlator.custom.porsche.review.lookup;

/**
 * Reads lookup rows into maps, and counts the rows read.
 */
class RowCounter {
	/**
	 * One static count is shared by every user of the class. setCount replaces the count; it
	 * doesn't add to it.
	 */
	private static int count;

	static int getCount() {
		return count;
	}

	static void setCount(final int count) {
		RowCounter.count = count;
	}
}
