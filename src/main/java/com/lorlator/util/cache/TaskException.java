package com.lorlator.util.cache;

/**
 * A task of the preload queue was stopped: its work is not committed.
 */
public class TaskException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Carries no message or cause.
	 */
	public TaskException() {
		super();
	}
}
