package com.lorlator.appl.ap.assessment;

import java.sql.Timestamp;

/**
 * A submission of an assessment as read from its row: its key, title, whether it is synchronised,
 * when it is due and started, a remark, and when it was created and last modified.
 */
public final class Submission {

	public final String key;

	public final String title;

	public final boolean sync;

	public final Timestamp dueTime;

	public final Timestamp startTime;

	public final String remark;

	public final Timestamp createdTime;

	public final Timestamp modifiedTime;

	/**
	 * All values are kept as given, nulls included; nothing checks that the start and due times
	 * are in order.
	 */
	public Submission(String key, String title, boolean sync, Timestamp dueTime, Timestamp startTime, String remark,
			Timestamp createdTime, Timestamp modifiedTime) {
		this.key = key;
		this.title = title;
		this.sync = sync;
		this.dueTime = dueTime;
		this.startTime = startTime;
		this.remark = remark;
		this.createdTime = createdTime;
		this.modifiedTime = modifiedTime;
	}
}
