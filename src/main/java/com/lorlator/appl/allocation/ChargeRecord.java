package com.lorlator.appl.allocation;

import com.lorlator.appl.CourseFilter;

/**
 * A session of a course as the enrollment pages offer it to a learner.
 */
public class ChargeRecord extends CourseFilter {

	public ChargeRecord(CourseFilter session) {
		super(session);
	}

	/** A closed session takes no more enrollments. */
	public boolean isClosed() {
		// Only CLOSED counts here; every other prompt mode still takes enrollments.
		return getPromptMode() == PromptMode.CLOSED;
	}

	/** The learning type of the record: a session. */
	public Module getItemType() {
		return Module.SESSION;
	}

	/** The catalog item the record is offered under: its course. */
	public String getCatalogId() {
		return getCourseKey();
	}
}
