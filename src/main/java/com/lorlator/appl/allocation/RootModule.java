package com.lorlator.appl.allocation;

/**
 * The root page module.
 */
final class RootModule extends BasicModule {

	private static final long serialVersionUID = 1L;

	RootModule() {
		// Key "root"; like overview, it passes true as fixed.
		super("root", true, false);
	}
}
