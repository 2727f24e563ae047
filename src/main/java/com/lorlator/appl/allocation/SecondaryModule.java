/*
 * Declares the secondary page module: a BasicModule built with "secondary" and two false flags.
 */
package com.lorlator.appl.allocation;

/**
 * The secondary page module.
 */
final class SecondaryModule extends BasicModule {

	private static final long serialVersionUID = 1L;

	SecondaryModule() {
		super("secondary", false, false);
	}
}
