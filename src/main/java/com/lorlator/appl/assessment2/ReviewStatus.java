package com.lorlator.appl.assessment2;

/**
 * Where a participant of a review stands: waiting for the reviewers to be selected or for the
 * rating to be released, not started, or finished.
 */
public enum ReviewStatus {
	/**
	 * The order differs from ParticipantState, so ordinals of the two don't match.
	 */
	WAITING_SELECTION,
	WAITING_RATING_CONTROL,
	NOT_STARTED,
	FINISHED
}
