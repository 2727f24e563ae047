/*
 * Immutable pair of a login attempt and the stored credential that LoginAdapter.verifyCredential
 * checks it against.
 */
package com.lorlator.auth.login;

public final class AuthenticationContext {

	public final LoginEvent event;
	public final String credential;

	public AuthenticationContext(LoginEvent event, String credential) {
		this.event = event;
		this.credential = credential;
	}

}
