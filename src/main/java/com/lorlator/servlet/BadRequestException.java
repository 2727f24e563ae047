package com.lorlator.servlet;

/**
 * A request that cannot be served as sent (a missing or malformed parameter); answered with
 * status 400 and the message.
 */
public class BadRequestException extends Exception {

	private static final long serialVersionUID = 2846716542237160379L;

	public BadRequestException() {
	}

	public BadRequestException(String message) {
		super(message);
	}
}
