package com.lorlator.appl.user;

/**
 * A user's gender as the registration form takes it: its text is the stored code, "M" or "F",
 * and empty where none is given.
 */
public enum Gender {
	MALE("M"),
	FEMALE("F"),
	UNSPECIFIED("");

	private final String code;

	Gender(final String code) {
		this.code = code;
	}

	/** The gender with that code; UNSPECIFIED for a blank or unknown one. */
	public static Gender parse(final String code) {
		for (Gender gender : values()) {
			// Null and surrounding spaces are ignored and case does not matter: " m " gives MALE,
			// blank matches UNSPECIFIED's empty code.
			if (gender.code.equalsIgnoreCase(code == null ? "" : code.trim())) {
				return gender;
			}
		}
		return UNSPECIFIED;
	}

	@Override
	public String toString() {
		return code;
	}
}
