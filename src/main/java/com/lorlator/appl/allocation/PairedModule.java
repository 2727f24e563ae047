/*
 * Declares the paired page module: a BasicModule built with "paired" and two false flags.
 */
package com.lorlator.appl.allocation;

/**
 * The paired page module.
 */
final class PairedModule extends BasicModule {

	private static final long serialVersionUID = 1L;

	PairedModule() {
		super("paired", false, false);
	}
}
