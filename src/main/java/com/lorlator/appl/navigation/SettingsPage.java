/*
 * A BasicPage coded "settings", used as its name, path and label key.
 */
package com.lorlator.appl.navigation;

/**
 * The settings page.
 */
final class SettingsPage extends BasicPage {

	private static final long serialVersionUID = 1L;

	SettingsPage() {
		super("settings");
	}
}
