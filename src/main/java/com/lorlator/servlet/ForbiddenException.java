package com.lorlator.servlet;

/**
 * A request the user may not make; answered with status 403 and the message.
 */
public class ForbiddenException extends Exception {

	private static final long serialVersionUID = 2469029350499308267L;

	/**
	 * Without an argument the message stays null.
	 */
	public ForbiddenException() {
	}

	public ForbiddenException(String message) {
		super(message);
	}
}
