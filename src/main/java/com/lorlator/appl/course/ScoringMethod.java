package com.lorlator.appl.course;

/**
 * Which attempt's score a course with several attempts keeps, by its stored code.
 */
public enum ScoringMethod {
	LAST("last"),
	HIGHEST("highest");

	private final String code;

	ScoringMethod(final String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}

	/** The method a course has where none is set. */
	public static ScoringMethod defaultMethod() {
		return LAST;
	}

	/** The method of that code; the default where the code is empty or unknown. */
	public static ScoringMethod fromCode(final String code) {
		for (final ScoringMethod method : values()) {
			// Exact, case-sensitive match, e.g. "Highest" gives LAST; a null code matches nothing.
			if (method.code.equals(code)) {
				return method;
			}
		}
		return defaultMethod();
	}
}
