/*
 * Declares the dashboard page module: a BasicModule built with "dashboard", a true flag and a
 * false flag.
 */
package com.lorlator.appl.allocation;

/**
 * The dashboard page module.
 */
final class DashboardModule extends BasicModule {

	private static final long serialVersionUID = 1L;

	DashboardModule() {
		super("dashboard", true, false);
	}
}
