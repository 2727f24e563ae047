/*
 * Declares the right page module: a BasicModule built with "right" and two false flags.
 */
package com.lorlator.appl.allocation;

/**
 * The right page module.
 */
final class RightModule extends BasicModule {

	private static final long serialVersionUID = 1L;

	RightModule() {
		super("right", false, false);
	}
}
