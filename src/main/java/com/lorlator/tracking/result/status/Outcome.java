package com.lorlator.tracking.result.status;

import java.util.Locale;

/**
 * The result of a test attempt: passed, failed, or not decided yet (not handed in or not graded).
 */
public enum Outcome {
	PASSED,
	FAILED,
	PENDING;

	/** The outcome stored under that code (its name); PENDING for none. */
	public static Outcome fromCode(final String code) {
		for (Outcome outcome : values()) {
			// Case is ignored, so "passed" gives PASSED; null or an unknown code falls through to
			// PENDING.
			if (outcome.name().equalsIgnoreCase(code)) {
				return outcome;
			}
		}
		return PENDING;
	}

	/** The name shown: the outcome's name in words, capitalised. */
	public String getLabel(final Locale locale) {
		// "PENDING" gives "Pending"; a null locale lower-cases with Locale.ROOT.
		final String words = name().toLowerCase(locale == null ? Locale.ROOT : locale);
		return Character.toUpperCase(words.charAt(0)) + words.substring(1);
	}
}
