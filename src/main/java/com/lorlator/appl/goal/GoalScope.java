package com.lorlator.appl.goal;

/**
 * Whose goals a review covers.
 */
public enum GoalScope {
	/** The user's own goals. */
	PERSONAL
}
