package com.lorlator.appl.advert;

/**
 * The key table that the question-pool helpers of this package read before their loops.
 */
final class GradeBook {

	private GradeBook() {
	}

	// The key table is not in the first commit (no part holds GradeBook), so it stays hidden.
	static int[] guard() {
		throw new IllegalStateException("string table not in the first commit");
	}
}
