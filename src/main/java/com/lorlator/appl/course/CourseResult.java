package com.lorlator.appl.course;

import java.sql.Timestamp;

/**
 * A result to record on a user's transcript: its status and date, whether it was imported, and
 * the transcript, enrollment and user it is for.
 */
public class CourseResult {

	/**
	 * This is a plain holder with no checks: status, date and ids stay null and imported stays
	 * false until set.
	 */
	private Timestamp date;
	private boolean imported;
	private CourseStatus status;
	private String enrollmentId;
	private String userId;
	private String transcriptId;

	public Timestamp getDate() {
		return date;
	}

	public void setDate(final Timestamp date) {
		this.date = date;
	}

	public boolean isImported() {
		return imported;
	}

	public void setImported(final boolean imported) {
		this.imported = imported;
	}

	public CourseStatus getStatus() {
		return status;
	}

	public void setStatus(final CourseStatus status) {
		this.status = status;
	}

	public void setEnrollmentId(final String enrollmentId) {
		this.enrollmentId = enrollmentId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(final String userId) {
		this.userId = userId;
	}

	public String getTranscriptId() {
		return transcriptId;
	}

	public void setTranscriptId(final String transcriptId) {
		this.transcriptId = transcriptId;
	}
}
