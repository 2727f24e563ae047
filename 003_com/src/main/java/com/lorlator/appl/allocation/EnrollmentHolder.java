package com.lorlator.appl.allocation;

import com.lorlator.appl.CourseItem;
import com.lorlator.appl.Enrollment;
import com.lorlator.appl.section.LinkedCourse;
import com.lorlator.core.ContextManager;
import com.lorlator.util.LocalizedValue;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

/*
 * Used to load and hold the details of a roster entry.
 *
 */
public class EnrollmentHolder {

	/**
	 * Section, course and enrollment are fixed; the remaining fields stay null until load runs.
	 */
	final private com.lorlator.appl.enrollment.CourseItem section;
	final private CourseItem course;
	final private Enrollment enrollment;

	private LocalizedValue primaryResult;
	private LocalizedValue secondaryResult;
	private List<com.lorlator.appl.enrollment.CourseItem> linkedSections;
	private ScreenItem gradeLoader;

	/**
	 * Create a holder for linked courses.
	 *
	 * @param section Section.
	 * @param course Course.
	 * @param enrollment Student or 'User enrollment'.
	 */
	public EnrollmentHolder(com.lorlator.appl.enrollment.CourseItem section, CourseItem course, Enrollment enrollment) {
		this.section = section;
		this.course = course;
		this.enrollment = enrollment;
		// Binding happens once here, so the course sees this enrollment before any load call.
		if (course != null)
			this.course.bindEnrollment(enrollment);
	}

	/**
	 * Load grades, linked sections and results for the course.
	 *
	 * @param context Context.
	 * @param connection Connection.
	 * @param gradeLoader Grade loader to reuse, or null to create one.
	 */
	public void load(ContextManager context, Connection connection, ScreenItem gradeLoader) {

		// A non-zero depth forces a fresh grade loader even when one is passed in, and also
		// enables linked sections for sessions.
		int depth = Module.getDepth();
		if (course != null) {
			// Grades are only loaded for sessions; for other courses gradeLoader stays null and
			// getGrades returns null.
			if (course instanceof CourseSession) {
				if (gradeLoader == null) {
					this.gradeLoader = ScreenItem.fromConnection(connection);
				} else {
					this.gradeLoader = gradeLoader;
					if (depth != 0)
						this.gradeLoader = ScreenItem.fromConnection(connection);
				}
				this.gradeLoader.loadFor(course.getId());
			}
			// Linked sections are read for other courses, or for sessions when the depth is non-zero.
			if (!(course instanceof CourseSession) || depth != 0)
				if (course instanceof LinkedCourse)
					linkedSections = ((LinkedCourse) course).getLinkedSections();

			// Load Result objects.
			primaryResult = course.getFee(context, connection).getResult();
			// Both results are replaced on every load, so calling load again refreshes them.
			secondaryResult = course.getAdditionalFee(context, connection).getResult();

		}

	}

	public com.lorlator.appl.enrollment.CourseItem getSection() {
		return section;
	}

	public CourseItem getCourse() {
		return course;
	}

	public Enrollment getEnrollment() {
		return enrollment;
	}

	/**
	 * Returns a new copy on each call, so callers may change it without affecting the loader's
	 * map.
	 */
	public List<Course> getGrades() {
		return gradeLoader == null ? null : new ArrayList<Course>(gradeLoader.getMap().get(course.getId()));
	}

	public LocalizedValue getPrimaryResult() {
		return primaryResult;
	}

	public LocalizedValue getSecondaryResult() {
		return secondaryResult;
	}

	public boolean hasLinkedSections() {
		return linkedSections != null && linkedSections.size() > 0;
	}

	public boolean hasGrades() {
		// Builds the list twice; a course id missing from the map makes the copy step receive
		// null.
		return getGrades() != null && getGrades().size() > 0;
	}

}
