/*
 * A BasicPage coded "account", used as its name, path and label key.
 */
package com.lorlator.appl.navigation;

/**
 * The account page.
 */
final class AccountPage extends BasicPage {

	private static final long serialVersionUID = 1L;

	AccountPage() {
		super("account");
	}
}
