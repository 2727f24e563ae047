package com.lorlator.servlet;

/**
 * An upload larger than the server accepts; its message is shown to the user.
 */
public class FileUploadTooLargeException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * This is the only constructor, so there is always a message, and it must be fit to show the
	 * user.
	 */
	public FileUploadTooLargeException(String message) {
		super(message);
	}
}
