package com.lorlator.custom.huthwaite.newreports.results;

/**
 * Owner of the result row processors (ScoreRowProcessor, CompletionRowProcessor).
 */
public class ExecutionGuard {

	private static final int[] FLAGS = new int[0];

	/**
	 * The guard flags of a row; not null, so a row takes the first cell that matches.
	 */
	static int[] poll() {
		return FLAGS;
	}

	/**
	 * A percentage, rounded to a whole number, with its sign.
	 */
	static String toPercent(float value) {
		// Math.round rounds halves up: 87.5 gives 88% and 87.4 gives 87%.
		return Math.round(value) + "%";
	}
}
