package com.lorlator.appl;

/**
 * Who may open the wiki space of a course: every user of the course, or only the users the wiki
 * (Confluence) itself knows.
 */
public enum WikiAccessMode {
	ALL_USERS,
	CONFLUENCE_USERS_ONLY,
	/** Only the users enrolled in the course. */
	ENROLLED_USERS_ONLY;

	/** The code of the mode, as the forms post it. */
	public String getCode() {
		// The constant's name is the code, so renaming a constant changes what is posted.
		return name();
	}
}
