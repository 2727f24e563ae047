package com.lorlator.util;

/**
 * What the session editor shows: the list of a course's sessions, or one session's details.
 */
public enum SessionView {
	/**
	 * SESSION_LIST is the starting view in SessionPreferences.
	 */
	SESSION_LIST,
	SESSION_DETAIL
}
