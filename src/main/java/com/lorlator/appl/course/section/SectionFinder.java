package com.lorlator.appl.course.section;

import com.lorlator.appl.catalog.policy.EnrollmentPolicy;
import com.lorlator.appl.catalog.policy.Section;
import com.lorlator.appl.course.Enrollment;
import com.lorlator.core.ContextManager;

import java.sql.Connection;
import java.util.List;

/**
 * Finds the section (class meeting) an enrollment is registered in.
 */
public final class SectionFinder {

	private SectionFinder() {
	}

	/**
	 * The section of the enrollment's session, or null when the enrollment names no session, no policy
	 * applies or the learner has prerequisites left to take.
	 */
	public static Section find(ContextManager context, Connection connection, EnrollmentPolicy policy, List<?> prerequisites,
			Enrollment enrollment, String userId) {
		// An empty session id counts as none.
		if (policy == null || enrollment == null || enrollment.getSessionId() == null || enrollment.getSessionId().isEmpty()) {
			return null;
		}
		// Any remaining prerequisite gives null, even when a session is named. A null list counts
		// as no prerequisites.
		if (prerequisites != null && !prerequisites.isEmpty()) {
			return null;
		}
		return Section.findById(context, connection, enrollment.getSessionId());
	}
}
