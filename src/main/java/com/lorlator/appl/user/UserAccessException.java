package com.lorlator.appl.user;

/**
 * Thrown where a user may not be reached or assigned as asked, e.g. when an object held by one
 * user is found assigned to several.
 */
public class UserAccessException extends Exception {

	/**
	 * Carries no message or cause; the exception type alone informs callers.
	 */
	private static final long serialVersionUID = 1L;

	public UserAccessException() {
		super();
	}
}
