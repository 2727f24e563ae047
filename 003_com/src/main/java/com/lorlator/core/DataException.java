/*
 * Declares a checked exception with an optional message and no cause.
 */
package com.lorlator.core;

public final class DataException extends Exception {

	private static final long serialVersionUID = 8102472138723588096L;

	public DataException() {

	}

	public DataException(String s) {
		super(s);
	}
}
