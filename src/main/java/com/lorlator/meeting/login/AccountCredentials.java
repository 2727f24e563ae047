package com.lorlator.meeting.login;

/**
 * The account a meeting server is signed in with: its name, the user id, the stored (encoded)
 * password, and whether enough is set to sign in.
 */
public interface AccountCredentials {

	String getName();

	String getUserId();

	/**
	 * This is the stored, encoded form, not the clear password.
	 */
	String getEncodedPassword();

	boolean isComplete();
}
