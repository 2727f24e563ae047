package com.lorlator.appl;

import com.lorlator.util.ErrorMessage;

/**
 * The user may not do what the request asks: a permission failure, with the message shown.
 */
public class AccessDeniedException extends LocalizedException {

	public AccessDeniedException(ErrorMessage message) {
		// Always of type PERMISSION; only the message varies.
		super(ErrorType.PERMISSION, message);
	}
}
