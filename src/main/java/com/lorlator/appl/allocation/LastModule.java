package com.lorlator.appl.allocation;

/**
 * The last page module.
 */
final class LastModule extends BasicModule {

	private static final long serialVersionUID = 1L;

	LastModule() {
		// Key "last"; both flags false, so neither fixed nor always disabled.
		super("last", false, false);
	}
}
