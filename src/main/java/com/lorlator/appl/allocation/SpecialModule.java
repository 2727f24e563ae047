/*
 * Defines the page module of code "special", neither fixed nor always disabled.
 */
package com.lorlator.appl.allocation;

/**
 * The special page module.
 */
final class SpecialModule extends BasicModule {

	private static final long serialVersionUID = 1L;

	SpecialModule() {
		super("special", false, false);
	}
}
