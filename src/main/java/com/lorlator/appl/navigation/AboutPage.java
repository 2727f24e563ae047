/*
 * A BasicPage coded "about", used as its name, path and label key.
 */
package com.lorlator.appl.navigation;

/**
 * The about page.
 */
final class AboutPage extends BasicPage {

	private static final long serialVersionUID = 1L;

	AboutPage() {
		super("about");
	}
}
