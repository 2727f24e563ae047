package com.lorlator.core;

import com.lorlator.appl.user.User;

import java.util.TimeZone;

/**
 * The time zone dates are shown in for a user: the user's own, or the application's where there
 * is no user.
 */
public class TimeZoneService {

	private final ContextManager context;

	public TimeZoneService(final ContextManager context) {
		this.context = context;
	}

	public TimeZone getTimeZone(final User user) {
		// The application's zone is used both when there is no user and when the user has no zone.
		return user == null || user.getTimeZone() == null ? context.getTimeZone() : user.getTimeZone();
	}
}
