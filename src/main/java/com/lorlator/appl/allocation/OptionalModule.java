/*
 * Declares the optional page module: a BasicModule built with "optional" and two false flags.
 */
package com.lorlator.appl.allocation;

/**
 * The optional page module.
 */
final class OptionalModule extends BasicModule {

	private static final long serialVersionUID = 1L;

	OptionalModule() {
		super("optional", false, false);
	}
}
