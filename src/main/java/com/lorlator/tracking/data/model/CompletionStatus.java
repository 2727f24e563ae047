package com.lorlator.tracking.data.model;

/**
 * Whether the learner has completed an activity, as tracked content reports it.
 */
public enum CompletionStatus {
	COMPLETED,
	INCOMPLETE,
	NOT_ATTEMPTED,
	UNKNOWN;

	/** The place of this status in the order from completed to unknown. */
	public int getOrder() {
		// Follows declaration order, so COMPLETED is 0 and UNKNOWN is 3; reordering the constants
		// changes every value.
		return ordinal();
	}
}
