/*
 * A BasicPage coded "course", used as its name, path and label key.
 */
package com.lorlator.appl.navigation;

/**
 * The course page.
 */
final class CoursePage extends BasicPage {

	private static final long serialVersionUID = 1L;

	CoursePage() {
		super("course");
	}
}
