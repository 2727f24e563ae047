package com.lorlator.net;

/**
 * A media type text that is no valid MIME content type.
 */
public class ContentTypeException extends IllegalArgumentException {

	/**
	 * Kept fixed so that serialized instances stay compatible.
	 */
	private static final long serialVersionUID = -4300160255826125735L;

	/**
	 * Unchecked, as an IllegalArgumentException: callers need not declare or catch it.
	 */
	public ContentTypeException(String message, Throwable cause) {
		super(message, cause);
	}
}
