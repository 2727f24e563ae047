package com.lorlator.util.tracking;

import java.sql.Timestamp;

/**
 * A job of the application's job queue: when it started, and when it ended (null while it runs).
 */
public class ListItem {

	private final Timestamp startTime;
	/**
	 * Null while the job runs; set when it ends.
	 */
	private Timestamp endTime;

	public ListItem(Timestamp startTime) {
		this.startTime = startTime;
	}

	public Timestamp getStartTime() {
		return startTime;
	}

	public Timestamp getEndTime() {
		return endTime;
	}

	public void setEndTime(Timestamp endTime) {
		this.endTime = endTime;
	}
}
