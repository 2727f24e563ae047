/*
 * Checked exception that carries a message, a message with a cause, or an EnrollmentStatus code
 * read through getCode.
 */
package com.lorlator.appl.course;

public class ScheduleException extends Exception {

	private static final long serialVersionUID = -7469786023750569726L;
	/**
	 * Null unless the EnrollmentStatus constructor was used.
	 */
	private EnrollmentStatus code;

	public ScheduleException() {
	}

	public ScheduleException(String message) {
		super(message);
	}

	public ScheduleException(EnrollmentStatus code) {
		super();
		this.code = code;
	}

	public ScheduleException(String message, Throwable cause) {
		super(message, cause);
	}

	public EnrollmentStatus getCode() {
		return code;
	}

}
