package com.lorlator.custom.vc.action;

import com.lorlator.appl.allocation.EnrollmentStatus;

/**
 * The status of a session as a session request gives it: the name of the enrollment status the
 * session takes.
 */
public enum SessionStatus {
	/**
	 * Each constant has the same name as its enrollment status, and that name is also the request
	 * value fromValue reads.
	 */
	ACTIVE(EnrollmentStatus.ACTIVE),
	PENDING(EnrollmentStatus.PENDING),
	INVITATION(EnrollmentStatus.INVITATION),
	PROMPT_USER(EnrollmentStatus.PROMPT_USER),
	CLOSED(EnrollmentStatus.CLOSED),
	COMPLETED(EnrollmentStatus.COMPLETED),
	CANCELLED(EnrollmentStatus.CANCELLED),
	RETIRED(EnrollmentStatus.RETIRED);

	private final EnrollmentStatus status;

	SessionStatus(final EnrollmentStatus status) {
		this.status = status;
	}

	/** The code of the enrollment status the session takes. */
	public int getCode() {
		// The code is the ordinal of the enrollment status, so reordering EnrollmentStatus's
		// constants changes every code.
		return status.ordinal();
	}

	/** The status of that value; null where the value names none. */
	public static SessionStatus fromValue(final String value) {
		for (final SessionStatus s : values()) {
			// Case and surrounding blanks are ignored, and a null value matches nothing.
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
