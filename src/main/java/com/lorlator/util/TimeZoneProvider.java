package com.lorlator.util;

import java.util.Locale;
import java.util.TimeZone;

/**
 * The server's time zone for dates bound and shown, and the names of zones.
 */
public final class TimeZoneProvider {

	private TimeZoneProvider() {
	}

	/** The server's time zone. */
	public static TimeZone getTimeZone() {
		return TimeZones.getTimeZone();
	}

	public static TimeZone getServerTimeZone() {
		return TimeZones.getServerTimeZone();
	}

	/** The zone a date without one is taken to be in: the server's. */
	public static TimeZone defaultZone() {
		return TimeZones.getTimeZone();
	}

	/** The zone's long name in the locale's language; the server's zone where none is given. */
	public static String getDisplayName(final TimeZone zone, final Locale locale) {
		// A null zone falls back to the server's zone, and a null locale to the JVM's default
		// locale.
		final TimeZone tz = zone == null ? getTimeZone() : zone;
		return locale == null ? tz.getDisplayName() : tz.getDisplayName(locale);
	}
}
