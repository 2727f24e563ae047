package com.lorlator.appl.allocation;

import com.google.common.base.Function;

import java.util.Locale;

/**
 * The state of a course session as to enrollment; stored by its code, the ordinal.
 */
public enum EnrollmentStatus {
	/**
	 * Statuses are stored as ordinals, so reordering or inserting constants changes what stored
	 * codes mean. New constants belong at the end.
	 */
	ACTIVE,
	PENDING,
	INVITATION,
	PROMPT_USER,
	CLOSED,
	COMPLETED,
	CANCELLED,
	RETIRED;

	/** The code of a status. */
	public static final Function<EnrollmentStatus, Integer> TO_STATUS_CD = new Function<EnrollmentStatus, Integer>() {
		@Override
		public Integer apply(final EnrollmentStatus status) {
			// The function gives the same code as getValue.
			return status.ordinal();
		}
	};

	/** The status stored under that code; ACTIVE for an unknown code. */
	public static EnrollmentStatus fromCode(final int code) {
		// Any code outside 0 to 7, such as -1 or 8, falls back to ACTIVE instead of throwing.
		return code >= 0 && code < values().length ? values()[code] : ACTIVE;
	}

	public static EnrollmentStatus fromValue(final int code) {
		return fromCode(code);
	}

	/** The code the status is stored under (see {@link #fromValue(int)}). */
	public int getValue() {
		return ordinal();
	}

	/** The status name as words, e.g. "Prompt user". */
	public String getLabel(final Locale locale) {
		// A null locale lowercases with the root locale. The first letter is then raised, so
		// PROMPT_USER reads "Prompt user".
		final String words = name().replace('_', ' ').toLowerCase(locale == null ? Locale.ROOT : locale);
		return Character.toUpperCase(words.charAt(0)) + words.substring(1);
	}

	/** Whether the session is open to learners: to everyone, to invited users, or to users asked to choose it. */
	public boolean isActive() {
		// PENDING, CLOSED, COMPLETED, CANCELLED and RETIRED all count as not open.
		return this == ACTIVE || this == INVITATION || this == PROMPT_USER;
	}
}
