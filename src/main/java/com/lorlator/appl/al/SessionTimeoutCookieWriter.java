package com.lorlator.appl.al;

import java.time.Clock;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Writes the cookie that tells the pages' scripts when the signed-in session times out: the
 * server's time and the time the session ends if idle from now on (both in milliseconds since
 * the epoch, separated by "_"), so that a page can warn before the session ends whatever its
 * clock says. The cookie is readable by scripts and holds nothing secret.
 */
public final class SessionTimeoutCookieWriter {

	/** The name of the cookie. */
	public static final String COOKIE_NAME = "sessionTimeoutInfo";

	private final Clock clock;

	public SessionTimeoutCookieWriter(final Clock clock) {
		this.clock = clock;
	}

	/**
	 * Sets the cookie for the session, which the request has just used.
	 */
	public void addCookie(final HttpServletRequest request, final HttpServletResponse response, final HttpSession session) {
		final long now = clock.millis();
		// getMaxInactiveInterval is in seconds. Zero or less means no timeout, and then the expiry
		// part of the value is left empty.
		final int timeout = session.getMaxInactiveInterval();
		// For example, now 1000000 ms with a timeout of 1800 s gives 1000000 + 1800000 = 2800000.
		// The long factor keeps the product from overflowing int.
		final String expiry = timeout > 0 ? Long.toString(now + timeout * 1000L) : "";
		// A max age of -1 makes a cookie that lasts only as long as the browser session.
		response.addCookie(cookie(request, now + "_" + expiry, -1));
	}

	/**
	 * Drops the cookie, where there is no signed-in session.
	 */
	public void removeCookie(final HttpServletRequest request, final HttpServletResponse response) {
		// A max age of 0 tells the browser to delete the cookie. The path is built as in
		// addCookie, so it matches the cookie that was set.
		response.addCookie(cookie(request, "", 0));
	}

	private static Cookie cookie(final HttpServletRequest request, final String value, final int maxAge) {
		final Cookie cookie = new Cookie(COOKIE_NAME, value);
		final String path = request.getContextPath();
		// An empty context path means the application is at the root, so "/" lets the cookie cover
		// the whole site.
		cookie.setPath(path == null || path.isEmpty() ? "/" : path);
		// The cookie is marked secure only on HTTPS requests, so it is still sent over plain HTTP.
		cookie.setSecure(request.isSecure());
		cookie.setMaxAge(maxAge);
		return cookie;
	}
}
