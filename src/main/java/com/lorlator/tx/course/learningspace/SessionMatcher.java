package com.lorlator.tx.course.learningspace;

import com.lorlator.appl.CourseFilter;
import com.lorlator.core.ContextManager;

import java.sql.Connection;

/**
 * Which sessions of a course a learner's transcript entry can be moved to.
 */
public final class SessionMatcher {

	private SessionMatcher() {
	}

	/** A session matches the entry when it is another session than the one the entry is in (its offering code). */
	public static boolean matches(CourseFilter session, TranscriptEntry entry, ContextManager context, Connection connection) {
		// The entry's comment holds the offering code of its session, so the session the entry is
		// already in never matches. A null session id throws.
		return !session.getId().equals(entry.getComment());
	}
}
