package com.lorlator.core.enrollment;

import java.sql.Timestamp;

/**
 * Whether a learner has access through a course (its completion still counts), when that access was
 * created, and whether an extension counts from the request's reference date rather than from then.
 */
public class AccessResult {
	public final boolean granted;
	/**
	 * Null where no transcript was read. Otherwise it is the completion date, or the start date
	 * for a transcript not completed.
	 */
	public final Timestamp creationDate;
	public final boolean useReferenceDate;

	public AccessResult(boolean granted, Timestamp creationDate, boolean useReferenceDate) {
		this.granted = granted;
		this.creationDate = creationDate;
		this.useReferenceDate = useReferenceDate;
	}
}
