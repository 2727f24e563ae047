package com.lorlator.appl.quiz;

import com.lorlator.appl.course.CourseStatus;

/**
 * A learner on the roster of a course offering: the enrollment entry, the learner and its status.
 */
public class RosterEntry {

	private final String entryId;
	private final String userId;
	private final String pid;
	private final String firstName;
	private final String lastName;
	private final CourseStatus status;
	private final String note;
	private final String detail;

	/**
	 * Five String parameters come in a row, so swapping two of them compiles without complaint.
	 * Values, nulls included, are kept as given.
	 */
	public RosterEntry(String entryId, String userId, String pid, String firstName, String lastName,
			CourseStatus status, String note, String detail) {
		this.entryId = entryId;
		this.userId = userId;
		this.pid = pid;
		this.firstName = firstName;
		this.lastName = lastName;
		this.status = status;
		this.note = note;
		this.detail = detail;
	}

	public String getEntryId() {
		return entryId;
	}

	public String getUserId() {
		return userId;
	}

	/** The learner's login name, shown with the name. */
	public String getPid() {
		return pid;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public CourseStatus getStatus() {
		return status;
	}

	public String getNote() {
		return note;
	}

	public String getDetail() {
		return detail;
	}
}
