/*
 * A BasicPage coded "enrollment", used as its name, path and label key.
 */
package com.lorlator.appl.navigation;

/**
 * The enrollment page.
 */
final class EnrollmentPage extends BasicPage {

	private static final long serialVersionUID = 1L;

	EnrollmentPage() {
		super("enrollment");
	}
}
