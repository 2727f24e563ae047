package com.lorlator.servlet;

/**
 * A request that failed on the server's side; answered with status 500 and the message.
 */
public class InternalServerErrorException extends Exception {

	private static final long serialVersionUID = 3555043865170946202L;

	/**
	 * Without an argument the message stays null.
	 */
	public InternalServerErrorException() {
	}

	public InternalServerErrorException(String message) {
		super(message);
	}
}
