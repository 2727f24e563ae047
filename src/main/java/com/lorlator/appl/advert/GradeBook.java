package com.lorlator.appl.advert;

/**
 * The guard flags that the question-pool helpers of this package read before their loops; unset unless given.
 */
final class GradeBook {

	private static int[] flags;

	private GradeBook() {
	}

	static int[] guard() {
		// Nothing in this class assigns flags, so callers must handle null.
		return flags;
	}
}
