package com.lorlator.appl.course;

/**
 * How an attempt of a course is completed: automatically by its result, or manually checked.
 */
public enum SubmissionMode {
	/**
	 * getCode gives this text, not the constant's name.
	 */
	AUTO("auto"),
	MANUAL("manual");

	private final String code;

	SubmissionMode(final String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}

	/** The mode a course has where none is set. */
	public static SubmissionMode defaultMode() {
		// A course with no mode set completes automatically by its result.
		return AUTO;
	}
}
