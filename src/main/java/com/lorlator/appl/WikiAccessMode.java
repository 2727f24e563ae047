package com.lorlator.appl;

/**
 * Who may open the wiki space of a course: every user of the course, or only the users the wiki
 * (Confluence) itself knows.
 */
public enum WikiAccessMode {
	ALL_USERS,
	CONFLUENCE_USERS_ONLY
}
