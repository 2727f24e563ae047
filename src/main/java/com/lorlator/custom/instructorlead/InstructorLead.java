package com.lorlator.custom.instructorlead;

import com.lorlator.config.context.ContextSettings;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The customer link to an outside instructor-led booking system: when set up, the catalog offers
 * a button that opens it for the course and the user.
 */
public final class InstructorLead {

	private InstructorLead() {
	}

	/** Whether the link is set up: the setting instructorLead.url names the system's address. */
	public static boolean isEnabled(final ContextSettings settings) {
		final String url = settings.getProperty("instructorLead.url");
		// An empty value counts as not set, the same as a missing one.
		return url != null && !url.isEmpty();
	}

	/** Whether the button is offered: not in a restricted or read-only catalog. */
	public static boolean isAllowed(final boolean restricted, final boolean readOnly) {
		return !restricted && !readOnly;
	}

	/** The address that opens the system for the course and the user (by the user's outside id). */
	public static String buildDisplay(final ContextSettings settings, final String courseId, final String externalId) {
		final String url = settings.getProperty("instructorLead.url");
		// An address that already has a query gets & instead of a second ?.
		return url + (url.indexOf('?') < 0 ? "?" : "&") + "course=" + encode(courseId) + "&user=" + encode(externalId);
	}

	private static String encode(final String value) {
		try {
			// A null id becomes an empty parameter; URLEncoder writes a space as +.
			return value == null ? "" : URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
