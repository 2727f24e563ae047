/*
 * A BasicPage coded "quick", used as its name, path and label key.
 */
package com.lorlator.appl.navigation;

/**
 * The quick page.
 */
final class QuickPage extends BasicPage {

	private static final long serialVersionUID = 1L;

	QuickPage() {
		super("quick");
	}
}
