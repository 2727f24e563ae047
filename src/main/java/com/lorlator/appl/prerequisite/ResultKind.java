package com.lorlator.appl.prerequisite;

/**
 * What a requirement result reports on.
 */
public enum ResultKind {
	/** Whether the user is enrolled or not. */
	ENROLLED_NOTENROLLED_STATUS
}
