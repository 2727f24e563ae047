package com.lorlator.appl.allocation;

/**
 * The list page module.
 */
final class ListModule extends BasicModule {

	private static final long serialVersionUID = 1L;

	ListModule() {
		// Key "list"; both flags false, so neither fixed nor always disabled.
		super("list", false, false);
	}
}
