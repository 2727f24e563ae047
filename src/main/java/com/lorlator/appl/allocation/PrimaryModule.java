/*
 * Declares the primary page module: a BasicModule built with "primary" and two false flags.
 */
package com.lorlator.appl.allocation;

/**
 * The primary page module.
 */
final class PrimaryModule extends BasicModule {

	private static final long serialVersionUID = 1L;

	PrimaryModule() {
		super("primary", false, false);
	}
}
