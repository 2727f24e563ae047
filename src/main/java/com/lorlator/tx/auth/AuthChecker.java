package com.lorlator.tx.auth;

import com.lorlator.appl.logon.LogonCredentials;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Whether a request comes from a signed-in user, and the logon credentials it carries.
 */
public final class AuthChecker {

	private AuthChecker() {
	}

	/**
	 * Whether the request belongs to a signed-in user's session, or carries valid logon credentials.
	 */
	public static boolean isAuthorized(ContextManager context, HttpServletRequest request) {
		UserSession session = context.getUserSession(request);
		// A guest session is not signed in, but the request may still pass on its logon cookie.
		if (session != null && !session.isGuest()) {
			return true;
		}
		LogonCredentials credentials = readCredentials(request);
		// A cookie that parses still has to be valid in the context before it counts.
		return credentials != null && credentials.isValid(context);
	}

	/**
	 * The logon credentials of the request's cookie, or null.
	 */
	public static LogonCredentials readCredentials(HttpServletRequest request) {
		Cookie[] cookies = request.getCookies();
		// The servlet API returns null, not an empty array, when the request carries no cookies.
		if (cookies == null) {
			return null;
		}
		for (Cookie cookie : cookies) {
			// Only the first cookie of that name is read.
			if (LogonCredentials.COOKIE_NAME.equals(cookie.getName())) {
				return LogonCredentials.parse(cookie.getValue());
			}
		}
		return null;
	}

	/**
	 * Makes the client drop the logon credentials.
	 */
	public static void clearCredentials(HttpServletResponse response, HttpServletRequest request) {
		Cookie cookie = new Cookie(LogonCredentials.COOKIE_NAME, "");
		// A max age of 0 tells the client to delete the cookie at once.
		cookie.setMaxAge(0);
		String path = request.getContextPath();
		// The client only drops a cookie whose path matches. An empty context path (a root
		// application) becomes "/".
		cookie.setPath(path == null || path.isEmpty() ? "/" : path);
		cookie.setHttpOnly(true);
		// Secure only on HTTPS requests, so the clearing cookie is also sent back over plain HTTP.
		cookie.setSecure(request.isSecure());
		response.addCookie(cookie);
	}
}
