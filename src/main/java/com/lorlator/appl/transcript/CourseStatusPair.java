package com.lorlator.appl.transcript;

import com.lorlator.appl.course.CourseStatus;

/**
 * The status of a transcript line as a query's status filter sees it: the status together with
 * either the line's entry type or the line's status detail.
 */
public class CourseStatusPair {

	private final CourseStatus entryType;
	private final CourseStatus status;
	private final String statusDetail;

	/**
	 * Without a detail, the status detail stays null.
	 */
	public CourseStatusPair(CourseStatus entryType, CourseStatus status) {
		this.entryType = entryType;
		this.status = status;
		this.statusDetail = null;
	}

	/**
	 * With a status detail, the status also serves as the entry type.
	 */
	public CourseStatusPair(CourseStatus status, String statusDetail) {
		this.entryType = status;
		this.status = status;
		this.statusDetail = statusDetail;
	}

	public CourseStatus getStatus() {
		return status;
	}
}
