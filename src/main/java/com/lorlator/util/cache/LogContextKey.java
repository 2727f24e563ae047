package com.lorlator.util.cache;

/**
 * The keys of the values the log context holds for the work the current thread does.
 */
public enum LogContextKey {
	/** The run of scheduled tasks the work belongs to. */
	OPML
}
