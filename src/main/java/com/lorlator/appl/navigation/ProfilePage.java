/*
 * A BasicPage coded "profile", used as its name, path and label key.
 */
package com.lorlator.appl.navigation;

/**
 * The profile page.
 */
final class ProfilePage extends BasicPage {

	private static final long serialVersionUID = 1L;

	ProfilePage() {
		super("profile");
	}
}
