package com.lorlator.core.dbtasks;

/**
 * A course of a type: id, code, title and its module type.
 */
public class CourseInfo {

	private final String courseId;
	private final String code;
	private final String title;
	private final String moduleType;

	/**
	 * Arguments are stored unchecked, so any getter may return null.
	 */
	public CourseInfo(String courseId, String code, String title, String moduleType) {
		this.courseId = courseId;
		this.code = code;
		this.title = title;
		this.moduleType = moduleType;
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

	public String getModuleType() {
		return moduleType;
	}
}
