package com.lorlator.txserver;

/**
 * Thrown where adding or saving a user would take the number of users past the total the licence
 * allows.
 */
public class LicenseTotalUsersLimitException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * Unchecked, so it passes up through methods that do not declare it.
	 */
	public LicenseTotalUsersLimitException(final String message) {
		super(message);
	}
}
