/*
 * A BasicPage coded "dashboard", used as its name, path and label key.
 */
package com.lorlator.appl.navigation;

/**
 * The dashboard page.
 */
final class DashboardPage extends BasicPage {

	private static final long serialVersionUID = 1L;

	DashboardPage() {
		super("dashboard");
	}
}
