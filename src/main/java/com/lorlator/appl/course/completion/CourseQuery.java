package com.lorlator.appl.course.completion;

/**
 * Which courses a completion request takes in: how completed courses and re-enrollments count.
 */
public enum CourseQuery {
	/** A preview: nothing is recorded. */
	PREVIEW,
	/** Courses not completed, re-enrolling where the previous enrollment was approved. */
	NOT_COMPLETED_ON_PREV_APPROVED,
	/** Courses not completed; completed ones are re-enrolled; programs are included. */
	NOT_COMPLETED_RE_ENROLL_COMPLETED_INCLUDE_PROGRAMS;
}
