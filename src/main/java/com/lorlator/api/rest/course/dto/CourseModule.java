/*
 * Holds one learning module found by the module search. CourseModulesService fills it from one
 * query row in this column order: id, code, title, description, course id.
 */
package com.lorlator.api.rest.course.dto;

/**
 * A learning module of the catalog as the course module search answers it.
 */
public class CourseModule {

	private final String id;
	private final String code;
	private final String title;
	private final String description;
	private final String courseId;

	/**
	 * Argument order must match the SELECT column order in CourseModulesService.
	 */
	public CourseModule(String id, String code, String title, String description, String courseId) {
		this.id = id;
		this.code = code;
		this.title = title;
		this.description = description;
		this.courseId = courseId;
	}

	public String getId() {
		return id;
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

	public String getCourseId() {
		return courseId;
	}
}
