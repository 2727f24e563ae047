package com.lorlator.appl.assessment;

import java.util.Locale;

/**
 * The state of an attempt at an assessment, stored as its number: a survey ends completed but not
 * graded, a graded assessment completed and graded; any other stored number is an attempt still
 * in progress.
 */
public enum AttemptStatus {
	IN_PROGRESS(0),
	COMPLETED_BUT_NOT_GRADED(1),
	COMPLETED_AND_GRADED(2);

	/**
	 * The stored number, which fromValue maps back.
	 */
	public final int id;

	AttemptStatus(int id) {
		this.id = id;
	}

	/**
	 * @return the status stored as value; IN_PROGRESS where the value is unknown
	 */
	public static AttemptStatus fromValue(int value) {
		for (AttemptStatus status : values()) {
			if (status.id == value) {
				return status;
			}
		}
		return IN_PROGRESS;
	}

	public static AttemptStatus fromCode(int code) {
		return fromValue(code);
	}

	/**
	 * The status's name as shown: "Completed and graded" for COMPLETED_AND_GRADED.
	 */
	public String localize(Locale locale) {
		// A null locale lowercases with Locale.ROOT. Then only the first character is uppercased:
		// IN_PROGRESS gives "In progress".
		String text = name().replace('_', ' ').toLowerCase(locale == null ? Locale.ROOT : locale);
		return Character.toUpperCase(text.charAt(0)) + text.substring(1);
	}

	/**
	 * The same text as localize.
	 */
	public String getLabel(Locale locale) {
		return localize(locale);
	}
}
