package com.lorlator.appl.tincan;

/**
 * Whose Tin Can statements a statement log browser shows: the signed-in user's own, or, for
 * an administrator, every user's.
 */
public enum TincanRole {
	/**
	 * Any role but ADMIN limits the log to the session user's rows.
	 */
	ADMIN,
	USER
}
