package com.lorlator.appl.assessment;

/**
 * How the questions of an exam weigh in its score: all the same, or each by its own weight.
 */
public enum ScoringMode {
	/**
	 * Every question counts equally, whatever weight it has been given.
	 */
	SAME_WEIGHT,
	QUESTION_WEIGHT
}
