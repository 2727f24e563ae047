package com.lorlator.aicc.model.status;

/**
 * The AICC lesson status of an attempt, with the value the tracking data stores.
 */
public enum AttemptStatus {
	PASSED("passed"),
	COMPLETED("completed"),
	FAILED("failed"),
	INCOMPLETE("incomplete"),
	BROWSED("browsed"),
	NOT_ATTEMPTED("not attempted");

	private final String value;

	AttemptStatus(final String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	/** The status stored as that value (or its first letter, as AICC abbreviates it); not attempted if none. */
	public static AttemptStatus parse(final String value) {
		if (value != null) {
			final String v = value.trim().toLowerCase();
			for (final AttemptStatus status : values()) {
				// Values are compared trimmed and in lower case. A single letter matches the
				// status starting with it: "c" is completed, "i" incomplete, "n" not attempted.
				if (status.value.equals(v) || (v.length() == 1 && status.value.charAt(0) == v.charAt(0))) {
					return status;
				}
			}
		}
		// Null, empty and unknown values are all read as not attempted.
		return NOT_ATTEMPTED;
	}
}
