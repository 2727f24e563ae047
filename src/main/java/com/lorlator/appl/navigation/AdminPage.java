/*
 * A BasicPage coded "admin", used as its name, path and label key.
 */
package com.lorlator.appl.navigation;

/**
 * The admin page.
 */
final class AdminPage extends BasicPage {

	private static final long serialVersionUID = 1L;

	AdminPage() {
		super("admin");
	}
}
