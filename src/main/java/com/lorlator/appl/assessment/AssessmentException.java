package com.lorlator.appl.assessment;

/**
 * An assessment can't be set up or delivered as asked.
 */
public class AssessmentException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * With no message given, getMessage returns null.
	 */
	public AssessmentException() {
	}

	public AssessmentException(final String message) {
		super(message);
	}
}
