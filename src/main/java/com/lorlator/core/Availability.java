package com.lorlator.core;

/**
 * Whether the application takes a request now.
 */
public enum Availability {
	/** Requests are served. */
	OPEN,
	/** The application is starting, stopping, in maintenance or too busy for the request. */
	BLOCKED;

	public boolean isBlocked() {
		return this == BLOCKED;
	}
}
