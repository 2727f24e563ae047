package com.lorlator.util;

import java.net.URI;
import java.net.URISyntaxException;

import javax.servlet.http.HttpServletRequest;

/**
 * Where a request comes from: the client's address, the site of its Referer.
 */
public final class RequestUtil {

	private RequestUtil() {
	}

	/**
	 * Where the request comes from: the address of the client (see {@link #getRemoteAddress}).
	 */
	public static String getRequestOrigin(final HttpServletRequest request) {
		// Same value as getRemoteAddress.
		return getRemoteAddress(request);
	}

	/**
	 * Scheme, host and port of the Referer header of the request, or null when it has none.
	 */
	public static String getReferer(final HttpServletRequest request) {
		final String referer = request.getHeader("Referer");
		if (referer == null || referer.isEmpty()) {
			return null;
		}
		try {
			final URI uri = new URI(referer);
			// A relative or scheme-less Referer has no scheme or host, so it gives null.
			if (uri.getScheme() == null || uri.getHost() == null) {
				return null;
			}
			return uri.getScheme() + "://" + uri.getHost() + (uri.getPort() != -1 ? ":" + uri.getPort() : "");
		} catch (final URISyntaxException e) {
			return null;
		}
	}

	/**
	 * The address of the client: the first address of X-Forwarded-For when a proxy set it, else the
	 * address the request came from.
	 */
	public static String getRemoteAddress(final HttpServletRequest request) {
		final String forwarded = request.getHeader("X-Forwarded-For");
		if (forwarded != null && !forwarded.trim().isEmpty()) {
			// Takes the left-most entry, so "a, b" gives "a".
			return forwarded.split(",")[0].trim();
		}
		return request.getRemoteAddr();
	}
}
