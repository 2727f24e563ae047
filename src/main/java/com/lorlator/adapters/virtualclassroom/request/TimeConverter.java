package com.lorlator.adapters.virtualclassroom.request;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Converts the dates of the meeting server ("MM/dd/yyyy HH:mm:ss") to timestamps and adds session
 * lengths, which the server gives in minutes.
 */
public final class TimeConverter {

	private static final String DATE_PATTERN = "MM/dd/yyyy HH:mm:ss";

	private TimeConverter() {
	}

	/** The time of a date as the server writes it; null for a missing or unreadable date. */
	public static Timestamp toTimestamp(final String date) {
		if (date == null || date.trim().isEmpty()) {
			return null;
		}
		try {
			// A new format on each call, since SimpleDateFormat is not thread-safe. Parsing is
			// lenient, so "13/01/2024 00:00:00" rolls into January of the next year, and text
			// after the pattern is ignored.
			return new Timestamp(new SimpleDateFormat(DATE_PATTERN).parse(date.trim()).getTime());
		} catch (final ParseException e) {
			return null;
		}
	}

	/** The time the given number of minutes after the start; null where either is missing. */
	public static Timestamp addDuration(final Timestamp start, final Long minutes) {
		if (start == null || minutes == null) {
			return null;
		}
		// Minutes become milliseconds: 90 minutes adds 5,400,000 ms. Negative minutes move the
		// time back.
		return new Timestamp(start.getTime() + minutes.longValue() * 60000L);
	}

	public static Timestamp addMinutes(final Timestamp start, final long minutes) {
		return addDuration(start, Long.valueOf(minutes));
	}
}
