package com.lorlator.core;

/**
 * A route of the API: the HTTP method and the path (pattern) an endpoint answers.
 */
public final class Route {

	/**
	 * Neither the method nor the path format is checked.
	 */
	private final String method;
	private final String path;

	public Route(String method, String path) {
		this.method = method;
		this.path = path;
	}

	public String getMethod() {
		return method;
	}

	public String getPath() {
		return path;
	}
}
