package com.lorlator.core;

/**
 * Hands out the codes new records are stored under (organizations, templates, rows), one fresh
 * code a call.
 */
public interface IdGenerator {

	/** The next unused code. */
	String nextId();
}
