package com.lorlator.transcript.course;

import com.lorlator.appl.Course;
import com.lorlator.appl.CourseFilter;
import com.lorlator.appl.allocation.PromptMode;
import com.lorlator.core.ContextManager;

/**
 * Whether a learner may enroll in a session of a course.
 */
public final class EnrollmentAccessChecker {

	private EnrollmentAccessChecker() {
	}

	/**
	 * The session must belong to the course, not be skipped and be open for enrollment (ACTIVE), and
	 * the course must be offered now.
	 */
	public static boolean canEnroll(Course course, String sessionId, ContextManager context) {
		// An unknown session id gives null, and the check then fails.
		CourseFilter session = course.getSessions().get(sessionId);
		// All four must hold. The null test comes first, so the session's getters are never called
		// on null.
		return session != null && !session.isSkipped() && session.getPromptMode() == PromptMode.ACTIVE && course.isAccessible();
	}
}
