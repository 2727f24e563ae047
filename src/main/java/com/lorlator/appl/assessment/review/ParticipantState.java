package com.lorlator.appl.assessment.review;

/**
 * Where a participant of a review stands.
 */
public enum ParticipantState {
	/**
	 * The order differs from ReviewStatus, so ordinals of the two don't match.
	 */
	NOT_STARTED,
	WAITING_SELECTION,
	WAITING_RATING_CONTROL,
	FINISHED
}
