package com.lorlator.appl.assessment;

/**
 * An assessment's content or answers failed validation.
 */
public class ValidationException extends AssessmentException {

	private static final long serialVersionUID = 1L;

	/**
	 * Leaves the message null, so shown errors need a fallback text.
	 */
	public ValidationException() {
	}

	public ValidationException(String message) {
		super(message);
	}
}
