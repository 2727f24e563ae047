package com.lorlator.appl.course;

/**
 * Thrown when the learner's token balance does not cover the cost of an enrollment.
 */
public class ConstraintException extends Exception {

	/**
	 * The class adds no fields, so its serialized form stays at version 1.
	 */
	private static final long serialVersionUID = 1L;
}
