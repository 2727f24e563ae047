/*
 * A BasicPage coded "help", used as its name, path and label key.
 */
package com.lorlator.appl.navigation;

/**
 * The help page.
 */
final class HelpPage extends BasicPage {

	private static final long serialVersionUID = 1L;

	HelpPage() {
		super("help");
	}
}
