package com.lorlator.tx.exam.review;

/**
 * The score of an attempt: the points reached, the points there are, and its completion mark.
 */
class ScoreTotals {

	final float userScore;
	final float maxScore;
	/**
	 * As read by ScoreTotalsMapper, an empty string rather than null.
	 */
	final String completed;

	ScoreTotals(float userScore, float maxScore, String completed) {
		this.userScore = userScore;
		this.maxScore = maxScore;
		this.completed = completed;
	}
}
