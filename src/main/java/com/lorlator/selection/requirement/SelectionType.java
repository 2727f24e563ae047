package com.lorlator.selection.requirement;

/**
 * How a requirement of a competency is met; stored by its code (a course requirement is met by
 * completing a course).
 */
public enum SelectionType {
	/**
	 * The code "course" is the stored value, so it must not change; the constant's name may.
	 */
	COURSE("course");

	private final String code;

	SelectionType(String code) {
		this.code = code;
	}

	/** The code the requirement type is stored under. */
	public String getCode() {
		return code;
	}
}
