package com.lorlator.appl.allocation;

/**
 * The item page module.
 */
final class ItemModule extends BasicModule {

	private static final long serialVersionUID = 1L;

	ItemModule() {
		// Key "item"; both flags false, so neither fixed nor always disabled.
		super("item", false, false);
	}
}
