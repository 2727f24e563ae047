package com.lorlator.appl.manager;

import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.course.CourseStatus;

/**
 * The learning module a learner record is about: its id, title, code and module, and the status of
 * the course taken for it, which stays null until a course is set.
 */
public class LearningModuleInfo {

	private final String learningId;
	private final String title;
	/**
	 * No getter here. LearningModuleDisplay keeps its own copy.
	 */
	private final String code;
	private final Module module;
	/**
	 * The only mutable field, null until setCourse.
	 */
	private CourseStatus course;

	public LearningModuleInfo(String learningId, String title, String code, Module module, CourseStatus course) {
		this.learningId = learningId;
		this.title = title;
		this.code = code;
		this.module = module;
		this.course = course;
	}

	public String getLearningId() {
		return learningId;
	}

	public String getTitle() {
		return title;
	}

	public Module getModule() {
		return module;
	}

	public CourseStatus getCourse() {
		return course;
	}

	public void setCourse(CourseStatus course) {
		this.course = course;
	}
}
