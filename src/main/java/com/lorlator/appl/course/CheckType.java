package com.lorlator.appl.course;

/**
 * How a prerequisite is checked against the learner's record, by the code stored with the
 * prerequisite.
 */
public enum CheckType {
	/**
	 * These one-letter codes are what is stored; a stored code that matches none of them silently
	 * becomes the default check.
	 */
	DEFAULT_CHECKTYPE("D"),
	OVERALL_STATUS_IS_ENROLLED_OR_BETTER("E"),
	OVERALL_STATUS_MUST_BE_COMPLETED("C"),
	CMI_LESSON_STATUS_MUST_BE_COMPLETED("L"),
	NOT_PREVIOUSLY_ENROLLED("N"),
	LEARNING_PATHWAYS_COMPLETION("P");

	public final String code;

	CheckType(String code) {
		this.code = code;
	}

	/**
	 * The check stored under the given code; an unknown or missing code is the default check.
	 */
	public static CheckType fromCode(String code) {
		for (CheckType type : values())
			if (type.code.equals(code))
				return type;
		return DEFAULT_CHECKTYPE;
	}
}
