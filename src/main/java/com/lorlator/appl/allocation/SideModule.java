package com.lorlator.appl.allocation;

/**
 * The side page module.
 */
final class SideModule extends BasicModule {

	private static final long serialVersionUID = 1L;

	SideModule() {
		// Key "side"; both flags false, so neither fixed nor always disabled.
		super("side", false, false);
	}
}
