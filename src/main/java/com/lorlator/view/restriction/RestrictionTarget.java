package com.lorlator.view.restriction;

/**
 * What enrollment restrictions are set on: a course or one of its sessions.
 */
public enum RestrictionTarget {
	/**
	 * The constants are in mixed case, so name() gives "Course" and "Session".
	 */
	Course,
	Session
}
