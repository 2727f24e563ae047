package com.lorlator.tracking.data.model;

/**
 * Whether the learner has completed an activity, as tracked content reports it.
 */
public enum CompletionStatus {
	COMPLETED,
	INCOMPLETE,
	NOT_ATTEMPTED,
	UNKNOWN;
}
