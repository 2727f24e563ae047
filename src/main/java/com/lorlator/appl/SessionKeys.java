package com.lorlator.appl;

import com.google.common.base.Function;
import com.lorlator.appl.allocation.CourseSession;
import com.lorlator.tx.instructor.EnrollmentKey;

/**
 * The keys of sessions.
 */
public final class SessionKeys {

	/** The enrollment key of a session: its course's id and its own id. */
	public static final Function<CourseSession, EnrollmentKey> TO_KEY = new Function<CourseSession, EnrollmentKey>() {
		@Override
		public EnrollmentKey apply(final CourseSession session) {
			// The course id comes first, then the session's own id.
			return new EnrollmentKey(session.getCourseId(), session.getId());
		}
	};

	private SessionKeys() {
	}
}
