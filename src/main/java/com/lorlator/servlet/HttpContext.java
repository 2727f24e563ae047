package com.lorlator.servlet;

import java.sql.Connection;

/**
 * A request to the application's interface, with its parameters, and the connection it is
 * served on.
 */
public final class HttpContext {

	/** The request and the parameters read from it. */
	public final RequestAndExtractedParameters request;

	/** The connection the request is served on. */
	public final Connection connection;

	/**
	 * This class never closes the connection.
	 */
	public HttpContext(final RequestAndExtractedParameters request, final Connection connection) {
		this.request = request;
		this.connection = connection;
	}
}
