package com.lorlator.appl.tincan.statement.convert;

/**
 * A failure to convert an xAPI statement or one of its parts, raised on behalf of the converter
 * (the owner) whose conversion failed.
 */
public class XapiStateException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * Only the message and cause are passed on; the owner is not stored.
	 */
	public XapiStateException(Object owner, String message, Throwable cause) {
		super(message, cause);
	}
}
