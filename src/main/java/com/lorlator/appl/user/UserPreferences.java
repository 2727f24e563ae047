package com.lorlator.appl.user;

import java.util.TimeZone;

/**
 * A user's own settings: the time zone the user chose (none if the user chose none) and the
 * number of rows a page of the user's lists shows.
 */
public class UserPreferences {

	private final TimeZone timeZone;
	private final int pageSize;

	public UserPreferences(TimeZone timeZone, int pageSize) {
		this.timeZone = timeZone;
		this.pageSize = pageSize;
	}

	/** The user's time zone; the given one where the user chose none. */
	public TimeZone getTimeZone(TimeZone fallback) {
		return timeZone != null ? timeZone : fallback;
	}

	/**
	 * Same result as getTimeZone. The fallback comes back as given, null included.
	 */
	public TimeZone resolveTimeZone(TimeZone fallback) {
		return getTimeZone(fallback);
	}

	public int getPageSize() {
		return pageSize;
	}
}
