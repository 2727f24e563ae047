package com.lorlator.appl.course;

import java.sql.Timestamp;

/**
 * The schedule of a course section: when it starts and ends. The default schedule has neither.
 */
public final class Schedule {

	private final Timestamp start;
	private final Timestamp end;

	/**
	 * Start and end are kept as given; their order is not checked.
	 */
	public Schedule(Timestamp start, Timestamp end) {
		this.start = start;
		this.end = end;
	}

	public static Schedule createDefault() {
		return new Schedule(null, null);
	}

	public Timestamp getStart() {
		return start;
	}

	public Timestamp getEnd() {
		return end;
	}
}
