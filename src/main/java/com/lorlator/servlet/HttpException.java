package com.lorlator.servlet;

/**
 * Ends a request with the given answer in place of the page that was being built.
 */
public class HttpException extends Exception {

	private static final long serialVersionUID = 1L;

	/** The answer to send. */
	public final transient DefaultHttpResponse response;

	public HttpException(final DefaultHttpResponse response) {
		// The field is transient because DefaultHttpResponse is not serializable; a deserialised
		// exception has a null response.
		this.response = response;
	}
}
