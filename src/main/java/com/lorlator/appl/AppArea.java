package com.lorlator.appl;

/**
 * The area of the application a request or a course view belongs to.
 */
public enum AppArea {
	/**
	 * A request or course view belongs to one of these two areas.
	 */
	KNOWLEDGE_CENTER,
	PORSCHE_ZPT_API
}
