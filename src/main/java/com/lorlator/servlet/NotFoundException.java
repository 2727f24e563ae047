package com.lorlator.servlet;

/**
 * A request for something that does not exist; answered with status 404 and the message.
 */
public class NotFoundException extends Exception {

	/**
	 * Fixed so that serialized instances stay readable after the class changes.
	 */
	private static final long serialVersionUID = 708593959703376439L;

	public NotFoundException() {
	}

	public NotFoundException(String message) {
		super(message);
	}
}
