package com.lorlator.web;

/**
 * An upload that could not be received or stored; its message is shown to the user.
 */
public class UploadException extends Exception {

	/**
	 * Fixed serialization version; change it when the serialized form changes.
	 */
	private static final long serialVersionUID = 1L;

	public UploadException(String message) {
		super(message);
	}

	/**
	 * Keeps the underlying failure as the cause, apart from the shown message.
	 */
	public UploadException(String message, Throwable cause) {
		super(message, cause);
	}
}
