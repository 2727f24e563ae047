package com.lorlator.appl.user;

/**
 * A user's gender as stored: "M" or "F".
 */
public enum GenderCode {
	MALE("M"),
	FEMALE("F");

	private final String code;

	GenderCode(final String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}

	/** The gender with that code; null for any other text. */
	public static GenderCode fromCode(final String code) {
		for (GenderCode gender : values()) {
			// Case-insensitive, so "f" gives FEMALE; null matches no code, so it returns null.
			if (gender.code.equalsIgnoreCase(code)) {
				return gender;
			}
		}
		return null;
	}
}
