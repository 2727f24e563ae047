package com.lorlator.adapters.virtualclassroom.reporting;

/**
 * A call to the meeting server failed: the server could not be reached or refused the request;
 * the message says why.
 */
public class WebExException extends Exception {

	/**
	 * Fixed so a serialized exception stays readable while the class keeps the same fields.
	 */
	private static final long serialVersionUID = 1L;

	public WebExException(final String message) {
		super(message);
	}

	/**
	 * The cause is kept, so the underlying failure's stack trace is not lost.
	 */
	public WebExException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
