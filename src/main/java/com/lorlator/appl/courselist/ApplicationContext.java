package com.lorlator.appl.courselist;

import com.lorlator.appl.Course;

/**
 * What a course list shows of one course beside the user's item: the course, and the summary
 * markup of the user's progress in it (null where there is none).
 */
public class ApplicationContext {

	private final Course course;
	/**
	 * Null where the user has no progress in the course, so check it before use.
	 */
	private final String summary;

	public ApplicationContext(Course course, String summary) {
		this.course = course;
		this.summary = summary;
	}

	public Course getCourse() {
		return course;
	}

	public String getSummary() {
		return summary;
	}
}
