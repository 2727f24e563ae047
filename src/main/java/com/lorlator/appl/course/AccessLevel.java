package com.lorlator.appl.course;

/**
 * How a course entry is offered to the learner: open, shown but locked, or not shown at all.
 */
public enum AccessLevel {
	/**
	 * The constants are listed from the most open to the least.
	 */
	OPEN,
	LOCKED,
	HIDDEN
}
