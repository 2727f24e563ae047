/*
 * A BasicPage coded "users", used as its name, path and label key.
 */
package com.lorlator.appl.navigation;

/**
 * The users page.
 */
final class UsersPage extends BasicPage {

	private static final long serialVersionUID = 1L;

	UsersPage() {
		super("users");
	}
}
