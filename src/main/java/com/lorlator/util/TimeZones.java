package com.lorlator.util;

import java.util.TimeZone;

/**
 * The time zones the server works in. The database stores times in the server's zone.
 */
public final class TimeZones {

	private TimeZones() {
	}

	/** The server's time zone. */
	public static TimeZone getTimeZone() {
		// Every getter here returns the JVM default zone, so TimeZone.setDefault moves the server
		// and database zones together.
		return TimeZone.getDefault();
	}

	public static TimeZone getServerTimeZone() {
		return getTimeZone();
	}

	public static TimeZone serverTimeZone() {
		return getTimeZone();
	}

	/** The zone the database's times are in: the server's. */
	public static TimeZone dbTimeZone() {
		return getTimeZone();
	}
}
