package com.lorlator.net;

import java.net.URI;

/**
 * Works with the URLs content is launched from.
 */
public final class UrlUtils {

	private UrlUtils() {
	}

	/**
	 * The URL of a path taken relative to a base URL; a path that is a full URL itself stays as
	 * it is. With no base the path is returned unchanged.
	 */
	public static String resolve(final String path, final String baseUrl) {
		if (baseUrl == null) {
			return path;
		}
		return URI.create(baseUrl).resolve(path).toString();
	}
}
