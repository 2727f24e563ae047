package com.lorlator.appl.enrollment;

import java.util.Locale;

/**
 * The state of a session (a scheduled run of a course), stored as its number.
 */
public enum SessionStatus {
	/**
	 * These numbers are what is stored. Renumbering a status misreads existing rows.
	 */
	PENDING(0),
	ACTIVE(1),
	PROMPT_USER(2),
	INVITATION(3),
	COMPLETED(4),
	CANCELLED(5),
	RETIRED(6);

	private final int value;

	SessionStatus(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/**
	 * @return the status stored as value; PENDING where the value is unknown
	 */
	public static SessionStatus fromValue(int value) {
		for (SessionStatus status : values()) {
			if (status.value == value) {
				return status;
			}
		}
		// An unknown stored number reads as PENDING instead of failing, e.g. 9 gives PENDING.
		return PENDING;
	}

	/**
	 * The status for a status code (the same numbers as the stored values).
	 */
	public static SessionStatus fromCode(int code) {
		return fromValue(code);
	}

	/**
	 * The status's name as shown: "Prompt user" for PROMPT_USER.
	 */
	public String getLabel(Locale locale) {
		// A null locale lowercases by ROOT. For example, PROMPT_USER becomes "prompt user", then
		// "Prompt user".
		String text = name().replace('_', ' ').toLowerCase(locale == null ? Locale.ROOT : locale);
		return Character.toUpperCase(text.charAt(0)) + text.substring(1);
	}
}
