package com.lorlator.appl.manager;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * The attempts last made at one time: the start and completion of the first of them, and all
 * their course enrollments.
 */
public final class AttemptWindow {
	private final Timestamp start;
	private final Timestamp completion;
	private final List<CourseEnrollments> courses = new ArrayList<CourseEnrollments>();

	public AttemptWindow(Timestamp start, Timestamp completion) {
		this.start = start;
		this.completion = completion;
	}

	public void add(CourseEnrollments attempt) {
		courses.add(attempt);
	}

	public List<CourseEnrollments> getCourses() {
		return courses;
	}

	public Timestamp getStart() {
		return start;
	}

	public Timestamp getCompletion() {
		return completion;
	}
}
