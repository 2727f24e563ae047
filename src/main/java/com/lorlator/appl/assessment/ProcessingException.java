package com.lorlator.appl.assessment;

/**
 * An assessment's answers or pages could not be processed.
 */
public class ProcessingException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Leaves getMessage() null, so code that shows it needs a fallback.
	 */
	public ProcessingException() {
	}

	public ProcessingException(String message) {
		super(message);
	}
}
