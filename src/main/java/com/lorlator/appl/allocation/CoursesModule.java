/*
 * Declares the courses page module: a BasicModule built with "courses" and two false flags.
 */
package com.lorlator.appl.allocation;

/**
 * The courses page module.
 */
final class CoursesModule extends BasicModule {

	private static final long serialVersionUID = 1L;

	CoursesModule() {
		super("courses", false, false);
	}
}
