package com.lorlator.appl.course;

import java.io.Serializable;
import java.sql.Timestamp;

/** When a course session runs: its start and end; either may be unknown (null). */
public class ScheduleWindow implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Timestamp start;
	private final Timestamp end;

	/**
	 * Either end may be null; the end is not checked against the start.
	 */
	public ScheduleWindow(final Timestamp start, final Timestamp end) {
		this.start = start;
		this.end = end;
	}

	public Timestamp getStart() {
		return start;
	}

	public Timestamp getEnd() {
		return end;
	}
}
