/*
 * A BasicPage coded "special", used as its name, path and label key.
 */
package com.lorlator.appl.navigation;

/**
 * The special page.
 */
final class SpecialPage extends BasicPage {

	private static final long serialVersionUID = 1L;

	SpecialPage() {
		super("special");
	}
}
