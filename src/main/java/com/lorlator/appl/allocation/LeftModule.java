package com.lorlator.appl.allocation;

/**
 * The left page module.
 */
final class LeftModule extends BasicModule {

	private static final long serialVersionUID = 1L;

	LeftModule() {
		// Key "left"; both flags false, so neither fixed nor always disabled.
		super("left", false, false);
	}
}
