/*
 * Checked exception, built with or without a message, that carries nothing else.
 */
package com.lorlator.auth.login;

public final class UserLimitException extends Exception {

	private static final long serialVersionUID = -4721808669586121417L;

	public UserLimitException(String message) {
		super(message);
	}

	public UserLimitException() {
		super();
	}

}
