package com.lorlator.appl.allocation;

/**
 * The tail page module.
 */
final class TailModule extends BasicModule {

	private static final long serialVersionUID = 1L;

	TailModule() {
		// Key "tail"; both flags false, so neither fixed nor always disabled.
		super("tail", false, false);
	}
}
