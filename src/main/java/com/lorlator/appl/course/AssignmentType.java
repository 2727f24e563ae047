package com.lorlator.appl.course;

/**
 * How a user came to be enrolled in a course; stored by its code, the ordinal.
 */
public enum AssignmentType {
	/**
	 * The declaration order is the stored code, so inserting, removing or reordering a constant
	 * changes what every stored code means.
	 */
	USER,
	ADMINISTRATOR_SETUP,
	MANAGER_ASSIGNED,
	APPROVAL,
	AUTO_ENROLL,
	GROUP_ENROLL,
	ENROLL_WIZARD,
	PROGRAM_UPDATE,
	SESSION_TRANSFER,
	WAITLIST_UPGRADE,
	CERT_EXPIRE_REENROLL;

	public int getCode() {
		return ordinal();
	}

	/** The value stored for the type: its code. */
	public int getValue() {
		return getCode();
	}

	/** The type stored under that code; USER for an unknown code. */
	public static AssignmentType fromCode(final int code) {
		return code >= 0 && code < values().length ? values()[code] : USER;
	}
}
