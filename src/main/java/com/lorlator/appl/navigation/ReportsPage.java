/*
 * A BasicPage coded "reports", used as its name, path and label key.
 */
package com.lorlator.appl.navigation;

/**
 * The reports page.
 */
final class ReportsPage extends BasicPage {

	private static final long serialVersionUID = 1L;

	ReportsPage() {
		super("reports");
	}
}
