package com.lorlator.appl.progress.model;

/**
 * Which courses a learner's progress view shows: the courses the learner is enrolled in, or all
 * courses of the learner's plan.
 */
public enum CourseMode {

	ENROLLED("E", "progress.courseMode.enrolled"),
	ALL("A", "progress.courseMode.all");

	private final String code;
	private final String labelKey;

	CourseMode(final String code, final String labelKey) {
		this.code = code;
		this.labelKey = labelKey;
	}

	/** The code the mode is submitted as. */
	public String getCode() {
		return code;
	}

	/** The key of the mode's label in the resource bundle. */
	public String getLabelKey() {
		return labelKey;
	}

	/** The mode of the given code; ENROLLED for a blank or unknown code. */
	public static CourseMode fromCode(final String code) {
		for (final CourseMode mode : values()) {
			// Matched on the code, not the constant name, ignoring case: "a" gives ALL, but "ALL"
			// gives ENROLLED. Null gives ENROLLED.
			if (mode.code.equalsIgnoreCase(code)) {
				return mode;
			}
		}
		return ENROLLED;
	}
}
