package com.lorlator.appl.enrollment2;

import com.lorlator.appl.CatalogEntry;
import com.lorlator.appl.enrollment.SessionStatus;

import java.sql.Timestamp;
import java.util.TimeZone;

/**
 * A session of a course that learners enroll in: a catalog entry with the number of attempts it
 * allows and the key sessions are ranked by.
 */
public class LearningSession extends CatalogEntry {

	private static final long serialVersionUID = 1L;

	private final int maxAttempts;
	private final String sortKey;

	public LearningSession(String id, String key, String code, String courseId, String title, String description,
			SessionStatus status, TimeZone timeZone, Timestamp startDate, Timestamp endDate, int maxAttempts,
			String sortKey) {
		super(id, key, code, courseId, title, description, status, timeZone, startDate, endDate);
		this.maxAttempts = maxAttempts;
		this.sortKey = sortKey;
	}

	public int getMaxAttempts() {
		return maxAttempts;
	}

	public String getSortKey() {
		return sortKey;
	}
}
