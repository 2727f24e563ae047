/*
 * Checked exception for login failures other than bad credentials, built with or without an
 * underlying cause.
 */
package com.lorlator.auth.login;

public final class GeneralAuthenticationException extends Exception {

	private static final long serialVersionUID = -4456243857150420439L;

	public GeneralAuthenticationException(Throwable th) {
		super(th);
	}

	public GeneralAuthenticationException() {
	}
}
