package com.lorlator.appl.ad.approval;

import com.lorlator.appl.MessageException;

/**
 * Thrown when the approval status of a question can't be changed; its message, where it has one,
 * is shown to the user.
 */
public class QuestionApprovalException extends MessageException {

	private static final long serialVersionUID = 1L;

	/**
	 * updateStatus passes null here when the question does not exist.
	 */
	public QuestionApprovalException(final String message) {
		super(message);
	}
}
