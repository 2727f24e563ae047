package com.lorlator.core.maintenance;

import java.sql.Timestamp;

/**
 * A user's completion of a course (table transcripts): when it was completed and when the
 * completion expires (never, where null).
 */
public class EntryValue {

	public final String courseId;
	public final Timestamp completionDate;
	public final Timestamp expiryDate;

	public EntryValue(String courseId, Timestamp completionDate, Timestamp expiryDate) {
		this.courseId = courseId;
		this.completionDate = completionDate;
		this.expiryDate = expiryDate;
	}

	/** Whether the completion counts at the given time: made by then, and not expired. */
	public boolean holdsAt(long time) {
		// A completion made exactly at the given time counts, one expiring exactly then does not:
		// completed at 100 and expiring at 200, it holds for 100 to 199.
		return completionDate != null && completionDate.getTime() <= time && (expiryDate == null || expiryDate.getTime() > time);
	}
}
