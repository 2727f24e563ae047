package com.lorlator.servlet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * One call of an HTTP endpoint: the request and the response that answers it.
 */
public final class HttpInvocationContext {

	private final HttpServletRequest request;
	private final HttpServletResponse response;

	/**
	 * This keeps the container's objects as given, so it holds only while that request is served.
	 */
	public HttpInvocationContext(final HttpServletRequest request, final HttpServletResponse response) {
		this.request = request;
		this.response = response;
	}

	public HttpServletRequest getRequest() {
		return request;
	}

	public HttpServletResponse getResponse() {
		return response;
	}
}
