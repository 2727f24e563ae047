package com.lorlator.dao.competency;

import java.sql.Timestamp;

/**
 * The template value of a competency record: a text and, where one is known, a time (epoch
 * milliseconds), stored together as the text, a separator and the time.
 */
public class MailTemplate {

	private static final char SEPARATOR = '|';

	private final String text;
	private final Long time;

	/** Reads a stored value: the text, and the time after the last separator where there is one. */
	public MailTemplate(String stored) {
		// The last separator is used, so the text may itself contain one: "a|b|1700" gives text
		// "a|b" and time 1700.
		int at = stored == null ? -1 : stored.lastIndexOf(SEPARATOR);
		Long parsed = null;
		if (at >= 0) {
			try {
				parsed = Long.valueOf(stored.substring(at + 1));
			} catch (NumberFormatException e) {
				// A suffix that is not a number makes the whole stored value the text, with no
				// time.
				at = -1;
			}
		}
		this.text = at >= 0 ? stored.substring(0, at) : stored;
		this.time = parsed;
	}

	public MailTemplate(String text, Long time) {
		this.text = text;
		this.time = time;
	}

	/** The value to store. */
	public String format() {
		// A null text is stored as "". For example, text "x" with time 5 gives "x|5", and with no
		// time it gives "x".
		String value = text == null ? "" : text;
		return time == null ? value : value + SEPARATOR + time;
	}

	/** The time the template carries, or null. */
	public Timestamp getTimestamp() {
		return time == null ? null : new Timestamp(time.longValue());
	}
}
