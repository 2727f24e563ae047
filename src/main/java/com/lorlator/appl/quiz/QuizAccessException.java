package com.lorlator.appl.quiz;

/**
 * A test the user may not take now; its message says why.
 */
public class QuizAccessException extends Exception {

	private static final long serialVersionUID = 1L;

	public QuizAccessException(final String errorMessage) {
		super(errorMessage);
	}

	/**
	 * Returns the message the exception was built with, unchanged.
	 */
	public String getErrorMessage() {
		return getMessage();
	}
}
