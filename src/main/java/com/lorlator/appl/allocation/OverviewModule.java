/*
 * Declares the overview page module: a BasicModule built with "overview", a true flag and a false
 * flag.
 */
package com.lorlator.appl.allocation;

/**
 * The overview page module.
 */
final class OverviewModule extends BasicModule {

	private static final long serialVersionUID = 1L;

	OverviewModule() {
		super("overview", true, false);
	}
}
