/*
 * Splits the request's path info into a service name and the rest of the path. Leading slashes are
 * removed and the last extension stripped; the text before the first remaining slash is the
 * service name and everything from that slash on is pathInfo. Example: "/users/list.json" gives
 * service "users" and path "/list".
 */
package com.lorlator.servlet;

import javax.servlet.http.HttpServletRequest;

public final class ServiceResolver {

	private ServiceResolver() {

	}

	public static final String serviceName(HttpServletRequest request) {
		String trimmedPath = trimmedPath(request);
		return slashIndex(trimmedPath) == -1 ? trimmedPath : trimmedPath.substring(0, slashIndex(trimmedPath));
	}

	public static final String pathInfo(HttpServletRequest request) {
		String trimmedPath = trimmedPath(request);
		return slashIndex(trimmedPath) == -1 ? "" : trimmedPath
				.substring(slashIndex(trimmedPath));
	}

	private static final int slashIndex(String trimmedPath) {
		return trimmedPath.indexOf("/");
	}

	private static final String trimmedPath(HttpServletRequest request) {
		return stripExtension(trimSlash(request.getPathInfo()));
	}

	private static final String trimSlash(String path) {
		// Recursion removes every leading slash, so "//a/b" becomes "a/b".
		return path.startsWith("/") ? trimSlash(path.substring(1)) : path;
	}

	private static final String stripExtension(String path) {
		// The last dot anywhere in the path is used, so "a.b/c" is cut to "a", giving service "a"
		// and an empty path.
		int dotPosition = path.lastIndexOf('.');
		return dotPosition == -1 ? path : path.substring(0, dotPosition);
	}
}
