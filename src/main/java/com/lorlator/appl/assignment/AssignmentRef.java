package com.lorlator.appl.assignment;

import java.sql.Timestamp;

/**
 * A user's assignment of a transcript entry: the date the training is due by, and whether that
 * date is a strict deadline.
 */
public class AssignmentRef {

	private final String transcriptId;
	private final Timestamp dueDate;
	private final boolean strictDeadline;

	/**
	 * All three are fixed at construction; the class applies no rule to the deadline itself.
	 */
	public AssignmentRef(String transcriptId, Timestamp dueDate, boolean strictDeadline) {
		this.transcriptId = transcriptId;
		this.dueDate = dueDate;
		this.strictDeadline = strictDeadline;
	}

	public String getTranscriptId() {
		return transcriptId;
	}

	public Timestamp getDueDate() {
		return dueDate;
	}

	public boolean isStrictDeadline() {
		return strictDeadline;
	}
}
