package com.lorlator.custom.vc.action;

import com.lorlator.appl.course.CourseStatus;

/**
 * The overall status of a session's meeting as a session request gives it: the names of the
 * training history document's statuses, each standing for the first course status reported so.
 */
public enum OverallStatus {
	ADMINISTRATIVE_ENTRY,
	CANCELLED,
	COMPLETED,
	ENROLLED,
	FINISHED_USING,
	INCOMPLETE,
	PENDING_APPROVAL,
	RESOURCE,
	SHARED,
	UNKNOWN,
	WAITLISTED,
	WITHDRAWN;

	/** The value of the status in a request. */
	public String getValue() {
		return name();
	}

	/** The code of the course status the overall status stands for. */
	public int getCode() {
		// The match is on the name of the course status's XML enumeration value, so these constant
		// names must stay equal to those names.
		for (final CourseStatus status : CourseStatus.values()) {
			if (status.xmlEnumerationValue.name().equals(name())) {
				return status.getCode();
			}
		}
		// A name with no matching course status gives the code of CourseStatus.UNKNOWN.
		return CourseStatus.UNKNOWN.getCode();
	}

	/** The status of that value; null where the value names none. */
	public static OverallStatus fromValue(final String value) {
		for (final OverallStatus s : values()) {
			// Case and surrounding blanks are ignored, so " completed " gives COMPLETED. A null
			// value matches nothing, because equalsIgnoreCase(null) is false.
			if (s.name().equalsIgnoreCase(value == null ? null : value.trim())) {
				return s;
			}
		}
		return null;
	}

	/** Whether the value names a status. */
	public static boolean isValid(final String value) {
		return fromValue(value) != null;
	}
}
