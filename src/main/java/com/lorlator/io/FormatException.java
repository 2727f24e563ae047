package com.lorlator.io;

/**
 * Input that does not keep to the format it is read in (a file whose content is not valid for its
 * type).
 */
public class FormatException extends Exception {

	/**
	 * Fixed so serialized instances stay readable across builds.
	 */
	private static final long serialVersionUID = -3185240786431734203L;

	public FormatException(String message) {
		super(message);
	}
}
