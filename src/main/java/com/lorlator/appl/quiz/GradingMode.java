package com.lorlator.appl.quiz;

/**
 * How an exam is graded: by percentage of the maximum score or by points; stored by code.
 */
public enum GradingMode {
	PERCENTAGE("P"),
	POINTS("S");

	private final String code;

	GradingMode(final String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}

	/** The mode stored under that code; PERCENTAGE for any other text. */
	public static GradingMode fromCode(final String code) {
		// Accepts "S" or "POINTS" in any case. Null, "P", or any other text, including " S" with a
		// space, gives PERCENTAGE.
		return POINTS.code.equalsIgnoreCase(code) || POINTS.name().equalsIgnoreCase(code) ? POINTS : PERCENTAGE;
	}

	public static GradingMode parse(final String code) {
		return fromCode(code);
	}
}
