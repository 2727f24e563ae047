package com.lorlator.adapters.virtualclassroom.request;

import java.util.TimeZone;

/**
 * A time zone of the meeting server, found by the server's id for it (0 to 61, from GMT-12:00
 * westward to GMT+12:00). An id the server does not define stands for GMT.
 */
public final class TimeZoneResolver {

	/** The zone of each of the server's time zone ids, in the order of the ids. */
	private static final String[] ZONES = {
		"Etc/GMT+12", "Pacific/Pago_Pago", "Pacific/Honolulu", "America/Anchorage",
		"America/Los_Angeles", "America/Phoenix", "America/Denver", "America/Chicago",
		"America/Mexico_City", "America/Regina", "America/Bogota", "America/New_York",
		"America/Indiana/Indianapolis", "America/Halifax", "America/Caracas", "America/St_Johns",
		"America/Sao_Paulo", "America/Argentina/Buenos_Aires", "Atlantic/South_Georgia", "Atlantic/Azores",
		"Africa/Casablanca", "Europe/London", "Europe/Amsterdam", "Europe/Paris",
		"Europe/Prague", "Europe/Berlin", "Europe/Athens", "Europe/Bucharest",
		"Africa/Cairo", "Africa/Johannesburg", "Europe/Helsinki", "Asia/Jerusalem",
		"Asia/Riyadh", "Europe/Moscow", "Africa/Nairobi", "Asia/Tehran",
		"Asia/Dubai", "Asia/Baku", "Asia/Kabul", "Asia/Yekaterinburg",
		"Asia/Karachi", "Asia/Kolkata", "Asia/Colombo", "Asia/Almaty",
		"Asia/Bangkok", "Asia/Shanghai", "Australia/Perth", "Asia/Singapore",
		"Asia/Hong_Kong", "Asia/Tokyo", "Asia/Seoul", "Asia/Yakutsk",
		"Australia/Adelaide", "Australia/Darwin", "Australia/Brisbane", "Australia/Sydney",
		"Pacific/Guam", "Australia/Hobart", "Asia/Vladivostok", "Pacific/Guadalcanal",
		"Pacific/Auckland", "Pacific/Fiji"
	};

	private final TimeZone timeZone;

	private TimeZoneResolver(final TimeZone timeZone) {
		this.timeZone = timeZone;
	}

	/** The time zone of the server's id. */
	public static TimeZoneResolver forId(final long id) {
		// Ids outside 0 to ZONES.length - 1 fall back to GMT. The range check comes before the
		// cast, so an id too large for an int cannot wrap into a valid index.
		final String zone = id >= 0 && id < ZONES.length ? ZONES[(int) id] : "GMT";
		// TimeZone.getTimeZone gives GMT for a zone name the JVM does not know, so the zone is
		// never null.
		return new TimeZoneResolver(TimeZone.getTimeZone(zone));
	}

	public static TimeZoneResolver resolve(final long id) {
		return forId(id);
	}

	public TimeZone getTimeZone() {
		// Returns a copy, because TimeZone is mutable (setID, setRawOffset) and the resolver's own
		// zone must stay as resolved.
		return (TimeZone) timeZone.clone();
	}

	public TimeZone toTimeZone() {
		return getTimeZone();
	}
}
