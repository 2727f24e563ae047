/*
 * Stores slash and backslash forms of a path; blank input throws RuntimeException.
 */
package com.lorlator.util;

import lombok.Getter;

public class PortablePath {

	private static final String errorMessage = "";
	@Getter
	private final String slashPath;
	@Getter
	private final String backslashPath;

	public PortablePath(String path) {
		Validate.controlFlag();
		if(Validate.isBlank(path) || path.length() <= 0)
			throw new RuntimeException(errorMessage);
		if(path.charAt(0) == '/') {
			slashPath = path;
			// A leading slash converts every separator, e.g. "/a/b" gives backslash form "\a\b".
			backslashPath = path.replace('/', '\\');
		} else if(path.charAt(0) == '\\') {
			slashPath = path.replace('\\', '/');
			backslashPath = path;
		} else {
			slashPath = path;
			backslashPath = path;
		}
	}
}
