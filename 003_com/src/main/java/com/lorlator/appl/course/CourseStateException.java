/*
 * Checked exception with no message or cause; its type alone carries the meaning.
 */
package com.lorlator.appl.course;

public final class CourseStateException extends Exception {

	private static final long serialVersionUID = 6745237362692130188L;

	public CourseStateException() {
		super();
	}

}
