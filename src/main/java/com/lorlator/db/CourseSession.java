package com.lorlator.db;

/**
 * A source of fresh codes, each the next number in its written form.
 */
public interface CourseSession {

	/**
	 * Each call moves on to the next code, so two calls do not give the same one.
	 */
	String formatValue();
}
