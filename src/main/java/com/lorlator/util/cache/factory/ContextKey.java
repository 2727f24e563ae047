package com.lorlator.util.cache.factory;

/**
 * The kinds of work the context stack records for the current thread.
 */
public enum ContextKey {
	/** A transaction, by its code. */
	TX
}
