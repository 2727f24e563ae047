package com.lorlator.appl.allocation;

import java.sql.Timestamp;

/**
 * A scheduled entry of a session as the catalog viewer lists it: the session and when it starts
 * and ends.
 */
public class CourseEntry {

	private final String sessionId;
	private final Timestamp start;
	private final Timestamp end;

	/**
	 * The timestamps are held as given; either may be null where the row's column is SQL NULL.
	 */
	public CourseEntry(String sessionId, Timestamp start, Timestamp end) {
		this.sessionId = sessionId;
		this.start = start;
		this.end = end;
	}

	public String getSessionId() {
		return sessionId;
	}

	public Timestamp getStart() {
		return start;
	}

	public Timestamp getEnd() {
		return end;
	}
}
