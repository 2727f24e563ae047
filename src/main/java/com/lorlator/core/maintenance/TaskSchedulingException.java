package com.lorlator.core.maintenance;

/**
 * The scheduler of the application's tasks could not do what was asked of it.
 */
public class TaskSchedulingException extends RuntimeException {

	/**
	 * Fixed so the serialized form of the exception stays the same across builds.
	 */
	private static final long serialVersionUID = 1L;

	public TaskSchedulingException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
