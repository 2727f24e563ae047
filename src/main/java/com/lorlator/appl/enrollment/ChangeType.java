package com.lorlator.appl.enrollment;

/**
 * A kind of change made to the requirements of a session when they are saved over the
 * requirements it had before.
 */
public enum ChangeType {
	ADDED,
	ADDED_AND_MANDATORY,
	UPDATE_OF_MANDATORY,
	DELETED,
	/**
	 * Any change that none of the other constants names.
	 */
	OTHERS
}
