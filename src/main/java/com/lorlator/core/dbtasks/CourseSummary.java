package com.lorlator.core.dbtasks;

/**
 * A course of the course report: id, code, title, and its description where details were asked
 * for.
 */
public class CourseSummary {

	private final String courseId;
	private final String code;
	private final String title;
	private final String description;

	/**
	 * Arguments are stored unchecked; any getter, the description too, may return null.
	 */
	public CourseSummary(String courseId, String code, String title, String description) {
		this.courseId = courseId;
		this.code = code;
		this.title = title;
		this.description = description;
	}

	public String getCourseId() {
		return courseId;
	}

	public String getCode() {
		return code;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}
}
