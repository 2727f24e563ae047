package com.lorlator.appl.appraisal;

/**
 * The kinds of talent question an appraisal may ask; given by code.
 */
public enum QuestionType {
	QUESTION_TYPE_PROMOTION_POTENTIAL("promotion"),
	QUESTION_TYPE_RETENTION_RISK("retention"),
	QUESTION_TYPE_REASON_LEAVING("leaving");

	private final String code;

	QuestionType(final String code) {
		this.code = code;
	}

	/** The type with that code (or name); null for any other text. */
	public static QuestionType fromCode(final String code) {
		for (QuestionType type : values()) {
			// Matches the code or the constant name in any case. Null or unknown text gives null,
			// unlike AccessLevel, which falls back to ALL.
			if (type.code.equalsIgnoreCase(code) || type.name().equalsIgnoreCase(code)) {
				return type;
			}
		}
		return null;
	}

	public String getValue() {
		return code;
	}

	public static QuestionType fromValue(final String code) {
		return fromCode(code);
	}
}
