/*
 * A BasicPage coded "quickAccess", used as its name, path and label key.
 */
package com.lorlator.appl.navigation;

/**
 * The quick access page.
 */
final class QuickAccessPage extends BasicPage {

	private static final long serialVersionUID = 1L;

	QuickAccessPage() {
		super("quickAccess");
	}
}
