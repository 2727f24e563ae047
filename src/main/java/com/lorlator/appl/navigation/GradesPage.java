/*
 * A BasicPage coded "grades", used as its name, path and label key.
 */
package com.lorlator.appl.navigation;

/**
 * The grades page.
 */
final class GradesPage extends BasicPage {

	private static final long serialVersionUID = 1L;

	GradesPage() {
		super("grades");
	}
}
