package com.lorlator.password;

/**
 * Thrown where a new password repeats the one it replaces.
 */
public class DuplicateException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Carries no message; its type alone tells the caller the password was repeated.
	 */
	public DuplicateException() {
	}
}
