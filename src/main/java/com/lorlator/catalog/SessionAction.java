package com.lorlator.catalog;

/**
 * What the session editor offers to do with a course's sessions.
 */
public enum SessionAction {
	/**
	 * Renaming a constant changes its name() and what valueOf accepts.
	 */
	NEW_SESSION,
	CLONE_SESSION,
	DELETE_SESSION
}
