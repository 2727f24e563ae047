package com.lorlator.appl.organization;

import com.lorlator.util.ErrorMessage;

/**
 * An organization can't be moved under the parent asked for; carries the message to show.
 */
public class OrganizationMoveException extends Exception {

	private static final long serialVersionUID = 1L;

	private final ErrorMessage errorMessage;

	public OrganizationMoveException(ErrorMessage errorMessage) {
		// The message is errorMessage.toString(), so a null errorMessage throws
		// NullPointerException here.
		super(errorMessage.toString());
		this.errorMessage = errorMessage;
	}

	public ErrorMessage getErrorMessage() {
		return errorMessage;
	}
}
