package com.lorlator.core.dbtasks;

import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.course.CourseStatus;

import java.sql.Timestamp;

/**
 * One entry a rule evaluates against: an event of a course (or of a catalog batch), with the
 * module it belongs to, its level and the assignment it came from.
 */
public class TargetEntry {

	public final String eventCode;

	public final String course;

	public final String title;

	public final String objective;

	/**
	 * A primitive, so it is always set; purchase, being boxed, can be null.
	 */
	public final int attemptsPath;

	public final Module module;

	public final String courseLevel;

	public final String assignmentCode;

	/**
	 * Unboxing a null purchase into an int throws NullPointerException.
	 */
	public final Integer purchase;

	public final Timestamp assignedAt;

	public final CourseStatus status;

	/**
	 * Stores every argument as given, with no checks or copies. Nulls pass through, and assignedAt
	 * is the caller's own mutable Timestamp.
	 */
	public TargetEntry(String eventCode, String course, String title, String objective, int attemptsPath, Module module,
			String courseLevel, String assignmentCode, Integer purchase, Timestamp assignedAt, CourseStatus status) {
		this.eventCode = eventCode;
		this.course = course;
		this.title = title;
		this.objective = objective;
		this.attemptsPath = attemptsPath;
		this.module = module;
		this.courseLevel = courseLevel;
		this.assignmentCode = assignmentCode;
		this.purchase = purchase;
		this.assignedAt = assignedAt;
		this.status = status;
	}
}
