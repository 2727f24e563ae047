package com.lorlator.appl.assessment;

/**
 * How far a multi-rater review has come.
 */
public enum ReviewState {
	/**
	 * Declared in the order a review moves through, ending at FINISHED.
	 */
	NOT_STARTED,
	WAITING_SELECTION,
	WAITING_RATING_CONTROL,
	FINISHED
}
