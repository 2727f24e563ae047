package com.lorlator.password;

/**
 * Thrown where a password breaks one of the site's password rules.
 */
public class FieldException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * The message names the rule broken, for example "longer than 20".
	 */
	public FieldException(String message) {
		super(message);
	}
}
