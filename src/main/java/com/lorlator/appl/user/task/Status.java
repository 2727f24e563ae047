package com.lorlator.appl.user.task;

/**
 * The state of a user's record as the user tasks see it; a record not yet looked at is unknown.
 */
public enum Status {
	/**
	 * The only constant, so every record reads as unknown.
	 */
	UNKNOWN
}
