/*
 * A BasicPage coded "home", used as its name, path and label key.
 */
package com.lorlator.appl.navigation;

/**
 * The home page.
 */
final class HomePage extends BasicPage {

	private static final long serialVersionUID = 1L;

	HomePage() {
		super("home");
	}
}
